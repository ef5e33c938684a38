package net.sf.fenririx.datepicker;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import net.sf.fenririx.datepicker.util.Assert;

/**
 * A collection of message strings used throughout the system.
 * 
 */
public final class UIMessages
{
	/**
	 * A missing bundle makes class loading fail, so every method here would fail with it.
	 */
	private static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("net/sf/fenririx/datepicker/messages");

	/**
	 * Retrieves a formatted string from the <code>UIMessages</code> resource bundle, formats it
	 * with the given object, and returns the result.
	 * 
	 * @param key The key used to get the message.
	 * @param arg The object used to format the message.
	 * @return The formatted message.
	 */
	public static String format(String key, Object arg)
	{
		return format(key, new Object[] {arg});
	}

	/**
	 * Retrieves a formatted string from the <code>UIMessages</code> resource bundle and formats
	 * its arguments with the given argument array.
	 * 
	 * @param key The key used to get the message.
	 * @param args An array of objects used to format the message.
	 * @return The formatted message.
	 */
	public static String format(String key, Object[] args)
	{
		Assert.isLegal(key != null, "Argument \"key\" cannot be null");

		// The pattern follows MessageFormat rules, so a single quote in a message must be doubled
		// to appear.
		return MessageFormat.format(getString(key), args);
	}

	public static ResourceBundle getBundle()
	{
		return RESOURCE_BUNDLE;
	}

	/**
	 * Returns a string corresponding to the given key.
	 * 
	 * @param key The message key for which the message text should be returned.
	 * @return The message.
	 */
	public static String getString(String key)
	{
		Assert.isLegal(key != null, "Argument \"key\" cannot be null");

		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException ex)
		{
			// A missing key yields a readable error text instead of an exception, so the UI still
			// shows something.
			return MessageFormat.format("Error: Message for key \"{0}\" not found", key);
		}
	}

	/**
	 * Returns a string corresponding to the given key if it exists or the passed in default if it
	 * does not.
	 * 
	 * @param key The message key for which the message text should be returned.
	 * @param deflt The default message that will be returned
	 * @return The message.
	 */
	public static String getString(String key, String deflt)
	{
		Assert.isLegal(key != null, "Argument \"key\" cannot be null");

		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException ex)
		{
			// Here a missing key returns the caller's default, which may be null.
			return deflt;
		}
	}

	// Prevent instantiation
	private UIMessages()
	{
	}
}
