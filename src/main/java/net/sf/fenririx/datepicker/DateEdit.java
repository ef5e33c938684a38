package net.sf.fenririx.datepicker;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.sf.fenririx.datepicker.util.Assert;

import org.apache.commons.lang.time.FastDateFormat;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text field holding one date in a given format. Being a Text, it sends Modify on every change
 * of its text, typed or set.
 */
public final class DateEdit extends Text {

	private SimpleDateFormat dateFormat;

	public DateEdit(Composite parent, int style) {
		this(parent, style, Locale.getDefault());
	}

	/**
	 * The format is the locale's SHORT date pattern, as DatePicker takes it.
	 */
	public DateEdit(Composite parent, int style, Locale locale) {
		this(parent, style, new SimpleDateFormat(FastDateFormat.getDateInstance(
				FastDateFormat.SHORT, null, locale).getPattern()));
	}

	public DateEdit(Composite parent, int style, SimpleDateFormat dateFormat) {
		super(parent, style);
		Assert.isLegal(dateFormat != null, "Argument \"dateFormat\" cannot be null");
		this.dateFormat = dateFormat;
	}

	/**
	 * Returns the text as a date, or null when it is empty or the whole text is not a date.
	 */
	public Calendar getDate() {
		String text = getText();
		ParsePosition position = new ParsePosition(0);
		Date date = dateFormat.parse(text, position);
		if (date == null || position.getIndex() != text.length()) {
			return null;
		}
		Calendar result = (Calendar) dateFormat.getCalendar().clone();
		result.setTime(date);
		return result;
	}

	/**
	 * Shows the date in this field's format; null empties the field.
	 */
	public void setDate(Calendar date) {
		setText(date == null ? "" : dateFormat.format(date.getTime()));
	}

	protected void checkSubclass() {
		// Subclassing Text is allowed: this class only adds the date conversion.
	}
}
