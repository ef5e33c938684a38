/*
 * A dropdown date control pairing a DateEdit text input with a DateSelector popup. The input holds
 * the chosen date, and each edit is re-fired as an SWT.Selection event. Opening the popup copies
 * the input's date into the selector, and a mouse release or Enter in the selector writes its date
 * back to the input.
 */
package net.sf.fenririx.datepicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.sf.fenririx.datepicker.util.WidgetHelper;

import org.apache.commons.lang.time.FastDateFormat;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A dropdown date picker widget.
 */
public final class DatePicker extends AbstractCombo {

	private DateEdit input;
	private DateSelector dateSelector;
	private Locale locale;
	private SimpleDateFormat dateFormat;

	public DatePicker(Composite parent, int style) {
		this(parent, style, Locale.getDefault());
	}

	public DatePicker(Composite parent, int style, Locale locale) {
		this(
				parent,
				style,
				locale,
				new SimpleDateFormat(FastDateFormat.getDateInstance(
						FastDateFormat.SHORT, null, locale).getPattern()));
	}

	public DatePicker(Composite parent, int style, Locale locale,
			SimpleDateFormat dateFormat) {
		// locale and dateFormat are assigned before createContents, because createInput reads
		// them.
		super(parent, style);
		this.locale = locale;
		this.dateFormat = dateFormat;
		createContents(parent, style);
	}

	public Calendar getSelection() {
		return input.getDate();
	}

	public void setSelection(Calendar date) {
		input.setDate(date);
	}

	protected Control createInput(Composite parent, int style) {
		// An explicit format wins over a locale, and a locale wins over the DateEdit default.
		if (dateFormat != null) {
			input = new DateEdit(parent, style, dateFormat);
		} else if (locale != null) {
			input = new DateEdit(parent, style, locale);
		} else {
			input = new DateEdit(parent, style);
		}
		WidgetHelper.hook(input, SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				notifyListeners(SWT.Selection, event);
			}
		});
		return input;
	}

	protected Control createPopup(Composite parent, int style) {
		dateSelector = new DateSelector(parent, SWT.NONE, locale);
		WidgetHelper.hook(dateSelector, new int[] { SWT.KeyDown, SWT.MouseUp },
				new Listener() {
					public void handleEvent(Event event) {
						// Any key other than Enter is ignored, so arrow keys move the selection
						// without committing it.
						if (event.type == SWT.KeyDown
								&& event.character != SWT.CR) {
							return;
						}
						hidePopup();
						setSelection(dateSelector.getSelection());
					}
				});
		return dateSelector;
	}

	protected void handlePopupHiding() {
	}

	protected void handlePopupShowing() {
		Calendar selection = getSelection();
		// When the input holds no date, the popup opens on today.
		if (selection == null) {
			selection = Calendar.getInstance();
		}
		dateSelector.setSelection(selection);
	}
}
