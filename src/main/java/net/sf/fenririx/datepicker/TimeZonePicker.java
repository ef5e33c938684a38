package net.sf.fenririx.datepicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import net.sf.fenririx.datepicker.util.Assert;
import net.sf.fenririx.datepicker.util.TimeZoneComparator;
import net.sf.fenririx.datepicker.util.Timer;
import net.sf.fenririx.datepicker.util.WidgetHelper;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;

/**
 * <p>
 * Special combo box that offers a list of available timezones to the user.
 * </p>
 * 
 */
public final class TimeZonePicker extends Composite
{
	private static Calendar calendar;
	private static TimeZone defaultTimeZone;
	private static Comparator timeZoneComparator;
	private static List timeZones;

	/**
	 * The list is built once per class load and shared by every picker, so combo indices map
	 * straight into it.
	 */
	static
	{
		// Create all the static stuff we use.
		calendar = Calendar.getInstance();
		// Captured once at class load; later changes to the JVM default zone do not move the
		// initial selection.
		defaultTimeZone = TimeZone.getDefault();
		timeZoneComparator = new TimeZoneComparator();

		// Collects all time zones available in Java JRE
		timeZones = new ArrayList();
		// Offsets from -12:00 to +14:00 in quarter hours: -48 * 3600000 / 4 = -43200000 ms and 56
		// quarters = 14 hours.
		for (int i = -48; i <= 56; i++)
		{
			// Offsets are scanned in steps of 1/4 of an hour;
			// TimeZone.getAvailableIDs() accepts the unit in milliseconds ...
			String[] ids = TimeZone.getAvailableIDs(i * Timer.HOUR / 4);
			for (int j = 0; j < ids.length; j++)
			{
				// Filter out all the Etc/GMT... zones.
				String id = ids[j];
				// Etc/GMT zones are dropped so each offset is listed only by its named zones.
				if (!id.startsWith("Etc/GMT"))
					timeZones.add(TimeZone.getTimeZone(id));
			}
		}
		Collections.sort(timeZones, timeZoneComparator);
	}
	
	private Combo combo;

	/**
	 * @param parent The parent window.
	 * @param style The SWT style to be used for the combo box.
	 */
	public TimeZonePicker(Composite parent, int style)
	{
		super(parent, SWT.NO_FOCUS);

		// Forward resize call to child control
		WidgetHelper.hook(this, SWT.Resize, new Listener() {
			public void handleEvent(Event event)
			{
				layout();
			}
		});

		// Create combo, fill it an mark current timezone
		combo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		for (int i = 0; i < timeZones.size(); i++)
		{
			TimeZone timeZone = (TimeZone)timeZones.get(i);
			combo.add(getDisplayName(timeZone));
			// Mark current list item to be current timezone
			if (timeZone.equals(defaultTimeZone))
				combo.select(i);
		}
		// The drop-down shows at most 15 rows, fewer when the list is shorter.
		combo.setVisibleItemCount(Math.min(combo.getItemCount(), 15));

		// Forward some events from the child control
		WidgetHelper.hook(combo, new int[] { SWT.DefaultSelection, SWT.Selection }, new Listener() {
			public void handleEvent(Event event)
			{
				// Combo selection events are re-sent from this composite so listeners added here
				// receive them.
				notifyListeners(event.type, event);
			}
		});
	}

	public void addSelectionListener(SelectionListener listener)
	{
		checkWidget();

		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);

		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		return combo.computeSize(wHint, hHint, changed);
	}

	public TimeZone getSelection()
	{
		int index = combo.getSelectionIndex();
		// Returns null when no item is selected.
		if (index < 0 || index >= timeZones.size())
			return null;
		else
			return (TimeZone)timeZones.get(index);
	}

	public void layout(boolean changed)
	{
		combo.setBounds(getClientArea());
	}

	public void removeSelectionListener(SelectionListener listener)
	{
		checkWidget();

		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);

		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	/**
	 * Selects the corresponding timezone determined by the given timezone id.
	 * 
	 * @param timeZoneId A valid timezone id.
	 */
	public void setSelection(String timeZoneId)
	{
		Assert.isLegal(timeZoneId != null, "Argument \"timeZoneId\" cannot be null");

		TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
		// TimeZone.getTimeZone returns GMT for an unknown id rather than null, so an unknown id
		// selects GMT if that zone is listed.
		if (timeZone == null)
			return;

		setSelection(timeZone);
	}

	/**
	 * Selects the given timezone.
	 * 
	 * @param timeZone The timezone to select.
	 */
	public void setSelection(TimeZone timeZone)
	{
		Assert.isLegal(timeZone != null, "Argument \"timeZone\" cannot be null");

		int index = timeZones.indexOf(timeZone);
		// A zone not in the list leaves the current selection unchanged.
		if (index < 0)
			return;

		combo.select(index);
	}

	private String getDisplayName(TimeZone timeZone)
	{
		StringBuffer buffer = new StringBuffer("(GMT");
		// The offset is taken at the instant the class was loaded, so daylight saving in force
		// then is included. For 19800000 ms the label reads "(GMT+05:30)".
		int millis = timeZone.getOffset(calendar.getTimeInMillis());
		if (millis != 0)
		{
			buffer.append(millis > 0 ? '+' : '-');
			millis = Math.abs(millis);
			buffer.append(StringUtils.leftPad(String.valueOf(millis / Timer.MINUTE / 60), 2, '0'));
			buffer.append(':');
			buffer.append(StringUtils.leftPad(String.valueOf((millis / Timer.MINUTE) % 60), 2, '0'));
		}
		buffer.append(") ");
		// Underscores in the id become spaces, as in "New York".
		buffer.append(StringUtils.replaceChars(timeZone.getID(), '_', ' '));
		return buffer.toString();
	}
}
