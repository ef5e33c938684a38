/*
 * Drives a DateSelector that starts on December 24, 2026, with US weeks that begin on Sunday. The
 * tests click grid cells of its monthPane, press arrow keys with and without Ctrl, press the three
 * buttons of its first child, and run the timer that moves the today mark. assertSelection
 * compares only day, month and year, so the time of day does not count.
 */
package net.sf.fenririx.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import net.sf.fenririx.datepicker.util.DateHelper;
import net.sf.fenririx.datepicker.util.Timer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.junit.Before;
import org.junit.Test;

public class DateSelectorTest extends SwtTestCase {

	private DateSelector selector;

	private int selections;

	@Before
	public void createSelector() {
		selector = new DateSelector(shell, SWT.NONE);
		selector.setSelection(date(2026, 12, 24));
		// The listener is added after the first setSelection, so the starting date is not counted
		// as a selection.
		selector.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selections++;
			}
		});
	}

	private void assertSelection(Calendar expected) {
		assertTrue(selector.getSelection().getTime() + " is not " + expected.getTime(),
				DateHelper.compare(expected, selector.getSelection(), DateSelector.MonthPane.DATE_MONTH_YEAR));
	}

	private void press(int button) {
		// The first child holds the buttons in this order: previous month, today, next month.
		Control[] buttons = ((Composite) selector.getChildren()[0]).getChildren();
		buttons[button].notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void clickingADaySelectsItAndFiresSelection() {
		// Row 4 is the third week of December 2026; column 3 is its Wednesday.
		click(selector.monthPane, 4, 3, SWT.NONE);
		assertSelection(date(2026, 12, 16));
		assertEquals(1, selections);

		// Selecting the same day again changes nothing.
		selector.setSelection(date(2026, 12, 16));
		// Setting the date that is already selected fires no further Selection.
		assertEquals(1, selections);
	}

	@Test
	public void clickingOutsideTheMonthSelectsToday() {
		// Row 2, column 0 would be Sunday, November 29.
		click(selector.monthPane, 2, 0, SWT.NONE);
		// A day outside the shown month selects today, not the clicked day.
		assertSelection(Calendar.getInstance());
	}

	@Test
	public void rowTwoIsTheWeekOfTheFirstWhateverItsNumber() {
		// Friday January 1, 2027 lies in week 0 of these weeks.
		selector.setSelection(isoDate(2027, 1, 15));

		// With Monday as the first day, column 4 is Friday, which here is January 1.
		click(selector.monthPane, 2, 4, SWT.NONE);
		assertSelection(date(2027, 1, 1));
		// The weekday row is no week of the month.
		click(selector.monthPane, 1, 6, SWT.NONE);
		// Row 1 holds the weekday names, so a click there selects today.
		assertSelection(Calendar.getInstance());
	}

	@Test
	public void arrowsMoveByDayAndWeekAndCtrlArrowsByMonthAndYear() {
		Control pane = selector.monthPane;
		// Starting from December 24: Right goes to the 25th, Down to January 1, Left to December
		// 31, and Up back to the 24th. Ctrl+Left goes back a month and Ctrl+Up back a year;
		// Ctrl+Down and Ctrl+Right then undo both.
		key(pane, SWT.ARROW_RIGHT, SWT.NONE);
		assertSelection(date(2026, 12, 25));
		key(pane, SWT.ARROW_DOWN, SWT.NONE);
		assertSelection(date(2027, 1, 1));
		key(pane, SWT.ARROW_LEFT, SWT.NONE);
		assertSelection(date(2026, 12, 31));
		key(pane, SWT.ARROW_UP, SWT.NONE);
		assertSelection(date(2026, 12, 24));
		key(pane, SWT.ARROW_LEFT, SWT.CTRL);
		assertSelection(date(2026, 11, 24));
		key(pane, SWT.ARROW_UP, SWT.CTRL);
		assertSelection(date(2025, 11, 24));
		key(pane, SWT.ARROW_DOWN, SWT.CTRL);
		key(pane, SWT.ARROW_RIGHT, SWT.CTRL);
		assertSelection(date(2026, 12, 24));
		// Alt alone and other keys are ignored.
		key(pane, SWT.ARROW_RIGHT, SWT.ALT);
		key(pane, SWT.PAGE_DOWN, SWT.NONE);
		assertSelection(date(2026, 12, 24));
		// Eight moves changed the date; Alt+Right and PageDown fired nothing.
		assertEquals(8, selections);
		key(pane, SWT.HOME, SWT.NONE);
		assertSelection(Calendar.getInstance());
	}

	@Test
	public void buttonsGoToThePreviousMonthTodayAndTheNextMonth() {
		selector.setSelection(date(2027, 1, 31));
		// One month back from January 31 is December 31. Two months forward reach January 31 and
		// then February, where the 31st is clipped to the 28th.
		press(0);
		assertSelection(date(2026, 12, 31));
		press(2);
		press(2);
		assertSelection(date(2027, 2, 28));
		press(1);
		assertSelection(Calendar.getInstance());
	}

	@Test
	public void theTimerMovesTheTodayMarkWhenTheDayChanges() throws InterruptedException {
		DateSelector.MonthPane pane = selector.monthPane;
		Calendar stale = date(2000, 1, 1);
		// The today mark is set to a past day. The timer, read by reflection, is set to fire every
		// 10 ms, so 300 ms of pumping runs it many times.
		pane.currentDate = stale;
		Timer timer = (Timer) field(pane, "timer");
		timer.setDelay(10);
		timer.setPeriod(10);
		timer.restart();

		pump(300);

		// On a new day the timer replaces the stale Calendar with a new one for today.
		assertTrue(pane.currentDate != stale);
		assertTrue(DateHelper.compare(Calendar.getInstance(), pane.currentDate,
				DateSelector.MonthPane.DATE_MONTH_YEAR));
		// The same day leaves the mark where it is.
		Calendar today = pane.currentDate;
		// Run directly on the same day, CurrentDateUpdate keeps the very same object.
		new CurrentDateUpdate(pane).run();
		assertTrue(pane.currentDate == today);
	}
}
