/*
 * Drives DatePicker and DateEdit on a real shell with US dates. The picker's first child is its
 * DateEdit input and its second child is the arrow button. An open popup is the shell's only child
 * shell, with a DateSelector inside it. The tests check several behaviours: a typed or set date
 * becomes the selection and fires Selection; a click or Enter in the popup picks a date and closes
 * it; Esc closes it without picking; presses on a read-only input toggle it; and DateEdit formats
 * and parses its text.
 */
package net.sf.fenririx.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.junit.Test;

public class DatePickerTest extends SwtTestCase {

	/**
	 * Counts Selection events from pickers made by createPicker. JUnit builds a new test object
	 * for each test, so the count starts at 0 every time.
	 */
	private int selections;

	private DatePicker createPicker() {
		DatePicker picker = new DatePicker(shell, SWT.BORDER);
		picker.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selections++;
			}
		});
		return picker;
	}

	private DateEdit input(DatePicker picker) {
		// The cast relies on the picker's child order: the input first, then the arrow button.
		return (DateEdit) picker.getChildren()[0];
	}

	/** Opens the popup with the arrow button, as a click on it does. */
	private DateSelector openPopup(DatePicker picker) {
		((Button) picker.getChildren()[1]).notifyListeners(SWT.Selection, new Event());
		Shell[] shells = shell.getShells();
		assertEquals(1, shells.length);
		return (DateSelector) shells[0].getChildren()[0];
	}

	@Test
	public void typedOrSetDatesAreTheSelectionAndFireSelection() {
		DatePicker picker = createPicker();
		assertNull(picker.getSelection());

		picker.setSelection(date(2026, 12, 24));
		// The US SHORT pattern is M/d/yy, so December 24, 2026 shows as 12/24/26.
		assertEquals("12/24/26", input(picker).getText());
		assertEquals(1, selections);

		// setText sends Modify just as typing does. The picker takes the parsed date as its
		// selection and fires a second Selection.
		input(picker).setText("1/2/27");
		assertEquals(date(2027, 1, 2).getTime(), picker.getSelection().getTime());
		assertEquals(2, selections);
	}

	@Test
	public void clickingADayInThePopupSelectsItAndClosesThePopup() {
		DatePicker picker = createPicker();
		picker.setSelection(date(2026, 12, 24));
		DateSelector popup = openPopup(picker);
		assertEquals(date(2026, 12, 24).getTime(), popup.getSelection().getTime());

		// Row 3 is the second week: Sunday the 6th in the first column.
		click(popup.monthPane, 3, 0, SWT.NONE);

		// Picking disposes the popup shell, so no child shell remains.
		assertEquals(0, shell.getShells().length);
		assertEquals(date(2026, 12, 6).getTime(), picker.getSelection().getTime());
	}

	@Test
	public void arrowsBrowseThePopupAndEnterPicks() {
		DatePicker picker = createPicker();
		picker.setSelection(date(2026, 12, 24));
		DateSelector popup = openPopup(picker);

		// Starting from Thursday, December 24: Right moves to the 25th, and Down moves a week to
		// January 1, 2027. That is the date Enter later writes as 1/1/27.
		key(popup.monthPane, SWT.ARROW_RIGHT, SWT.NONE);
		key(popup.monthPane, SWT.ARROW_DOWN, SWT.NONE);
		// Browsing leaves the popup open and the field as it was.
		assertEquals(1, shell.getShells().length);
		assertEquals("12/24/26", input(picker).getText());

		// Enter is sent as the character CR with key code 0, through the overload that sets
		// event.character.
		key(popup.monthPane, 0, SWT.CR, SWT.NONE);

		assertEquals(0, shell.getShells().length);
		assertEquals("1/1/27", input(picker).getText());
	}

	@Test
	public void escapeClosesThePopupWithoutPicking() {
		DatePicker picker = createPicker();
		// An empty field opens the popup on today.
		DateSelector popup = openPopup(picker);
		Calendar today = Calendar.getInstance();
		// Only the day of the year is compared, because today's time of day is not fixed.
		assertEquals(today.get(Calendar.DAY_OF_YEAR), popup.getSelection().get(Calendar.DAY_OF_YEAR));

		// Moving left changes the popup's date, but Esc discards the change: the selection stays
		// null and no Selection fires.
		key(popup.monthPane, SWT.ARROW_LEFT, SWT.NONE);
		key(popup.monthPane, SWT.ESC, SWT.NONE);

		assertEquals(0, shell.getShells().length);
		assertNull(picker.getSelection());
		assertEquals(0, selections);
	}

	@Test
	public void clicksOnAReadOnlyInputOpenAndCloseThePopup() throws InterruptedException {
		DatePicker picker = new DatePicker(shell, SWT.BORDER | SWT.READ_ONLY);
		picker.setBounds(10, 10, 150, 30);
		shell.setBounds(100, 100, 300, 100);
		shell.open();
		display.setCursorLocation(input(picker).toDisplay(5, 5));
		// The shell is shown, the cursor is placed over the input, and 200 ms of events are
		// dispatched before the presses.
		pump(200);

		press(input(picker));
		assertEquals(1, shell.getShells().length);
		// A press on the input takes the focus from the popup before it reaches the input.
		shell.getShells()[0].notifyListeners(SWT.Deactivate, new Event());
		// After the Deactivate, a press on the input closes the popup instead of reopening it; the
		// next press opens it again.
		press(input(picker));
		assertEquals(0, shell.getShells().length);
		press(input(picker));
		assertEquals(1, shell.getShells().length);

		// Closed by Esc, the popup opens again with one click.
		key(shell.getShells()[0].getChildren()[0], SWT.ESC, SWT.NONE);
		assertEquals(0, shell.getShells().length);
		press(input(picker));
		assertEquals(1, shell.getShells().length);
	}

	/**
	 * Sends button-1 MouseDown and MouseUp straight to the widget's listeners, the same pair a
	 * click delivers.
	 */
	private static void press(Widget widget) {
		Event event = new Event();
		event.button = 1;
		widget.notifyListeners(SWT.MouseDown, event);
		widget.notifyListeners(SWT.MouseUp, event);
	}

	@Test
	public void dateEditFormatsAndParsesInItsLocaleOrFormat() {
		// The locale constructors take their locale's SHORT pattern, which gives 24/12/2026 for
		// the UK and 24.12.26 for Germany.
		DateEdit uk = new DateEdit(shell, SWT.BORDER, Locale.UK);
		DateEdit germany = new DateEdit(shell, SWT.BORDER, Locale.GERMANY);
		DateEdit iso = new DateEdit(shell, SWT.BORDER, new SimpleDateFormat("yyyy-MM-dd"));
		final int[] modified = new int[1];
		iso.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				modified[0]++;
			}
		});

		uk.setDate(date(2026, 12, 24));
		germany.setDate(date(2026, 12, 24));
		iso.setDate(date(2026, 12, 24));

		assertEquals("24/12/2026", uk.getText());
		assertEquals("24.12.26", germany.getText());
		assertEquals("2026-12-24", iso.getText());
		// Only iso has a Modify listener, and its single setDate fires it exactly once.
		assertEquals(1, modified[0]);
		// Parsing the German text gives back midnight on December 24, the same instant that was
		// set.
		assertEquals(date(2026, 12, 24).getTime(), germany.getDate().getTime());
	}

	@Test
	public void dateEditGivesNullForEmptyOrForeignText() {
		DateEdit edit = new DateEdit(shell, SWT.BORDER);
		// A new field is empty, and an empty text does not parse, so getDate gives null.
		assertNull(edit.getDate());
		edit.setText("tomorrow");
		assertNull(edit.getDate());
		// A date followed by other text is not a date either.
		edit.setText("12/24/26 noon");
		assertNull(edit.getDate());
		edit.setDate(null);
		assertEquals("", edit.getText());
	}
}
