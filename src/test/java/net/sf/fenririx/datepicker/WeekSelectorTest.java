/*
 * Drives a WeekSelector showing December 2026, with US weeks. The tests click and Shift-click rows
 * of its weekPane, press arrows with Shift or Ctrl, press the buttons of its first child, and run
 * the timer that keeps today current. Selections are DatePeriods cut to the visible month. Each
 * runs from midnight of its first day to 23:59:59.999 of its last, and assertPeriod and
 * assertVisibleMonth compare both ends exactly.
 */
package net.sf.fenririx.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import net.sf.fenririx.datepicker.util.DatePeriod;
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

/**
 * December 2026 starts on a Tuesday: grid row 2 is December 1 to 5, row 3 the 6th to the 12th,
 * row 6 the 27th to the 31st, and row 7 lies past the month.
 */
public class WeekSelectorTest extends SwtTestCase {

	private WeekSelector selector;

	private WeekSelector.WeekPane pane;

	private int selections;

	@Before
	public void createSelector() {
		selector = new WeekSelector(shell, SWT.NONE);
		// Passing any day of December makes that month visible.
		selector.setVisibleMonth(date(2026, 12, 10));
		pane = selector.weekPane;
		selector.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selections++;
			}
		});
	}

	private Control button(int index) {
		// Button 0 moves back a month and button 2 forward a month. Button 3 clears the selection
		// and is enabled only while a selection exists.
		return ((Composite) selector.getChildren()[0]).getChildren()[index];
	}

	private static void assertPeriod(Calendar start, Calendar end, DatePeriod period) {
		assertEquals(start.getTime(), period.getStartDate().getTime());
		assertEquals(end.getTime(), period.getEndDate().getTime());
	}

	private void assertVisibleMonth(int year, int month) {
		// The last day is found by going to the 1st of the next month and back one day, e.g.
		// December 1, then January 1, then December 31.
		Calendar lastDay = date(year, month, 1);
		lastDay.add(Calendar.MONTH, 1);
		lastDay.add(Calendar.DATE, -1);
		assertPeriod(date(year, month, 1), endOf(lastDay), selector.getVisibleMonth());
	}

	@Test
	public void clickingAWeekSelectsItWithinTheMonthAndEnablesClear() {
		assertFalse(button(3).isEnabled());

		// Row 3, column 4 is Thursday the 10th, yet the whole week from the 6th to the 12th is
		// selected.
		click(pane, 3, 4, SWT.NONE);
		assertPeriod(date(2026, 12, 6), endOf(date(2026, 12, 12)), selector.getSelection());
		assertTrue(button(3).isEnabled());

		// The first week is cut at the 1st, whichever of its days is clicked.
		click(pane, 2, 0, SWT.NONE);
		assertPeriod(date(2026, 12, 1), endOf(date(2026, 12, 5)), selector.getSelection());
		// Both clicks changed the selection, so each fired Selection.
		assertEquals(2, selections);

		// A row past the month clears.
		click(pane, 7, 0, SWT.NONE);
		assertNull(selector.getSelection());
		assertFalse(button(3).isEnabled());
	}

	@Test
	public void rowTwoIsTheWeekOfTheFirstWhateverItsNumber() {
		// Friday January 1, 2027 lies in week 0 of these weeks.
		selector.setVisibleMonth(isoDate(2027, 1, 15));

		// With Monday as the first day, Friday January 1 sits in column 4. The selected week is
		// cut at the 1st and ends on Sunday the 3rd.
		click(pane, 2, 4, SWT.NONE);
		assertPeriod(date(2027, 1, 1), endOf(date(2027, 1, 3)), selector.getSelection());
	}

	@Test
	public void shiftClickSelectsARangeInEitherDirection() {
		click(pane, 3, 0, SWT.NONE);
		// From the week of the 6th, a Shift-click on row 5 (20 to 26) extends the range to the
		// 26th.
		click(pane, 5, 0, SWT.SHIFT);
		assertPeriod(date(2026, 12, 6), endOf(date(2026, 12, 26)), selector.getSelection());

		// A click before the start turns the range around its first week.
		click(pane, 2, 3, SWT.SHIFT);
		assertPeriod(date(2026, 12, 1), endOf(date(2026, 12, 12)), selector.getSelection());

		// And a click after the stored start turns it back.
		click(pane, 6, 0, SWT.SHIFT);
		// The range runs from the anchor week of the 6th to the 31st, the last day of the month.
		assertPeriod(date(2026, 12, 6), endOf(date(2026, 12, 31)), selector.getSelection());
	}

	@Test
	public void upAndDownMoveTheWeekAcrossMonths() {
		// Row 6 is the month's last week, cut to the 27th through the 31st. Down moves to the week
		// of December 27 to January 2, which lies mostly in January, so January becomes visible
		// and the week is cut to the 1st and 2nd.
		click(pane, 6, 0, SWT.NONE);
		key(pane, SWT.ARROW_DOWN, SWT.NONE);
		assertPeriod(date(2027, 1, 1), endOf(date(2027, 1, 2)), selector.getSelection());
		assertVisibleMonth(2027, 1);

		// Up moves back into December, where the week is again cut at the 31st.
		key(pane, SWT.ARROW_UP, SWT.NONE);
		assertPeriod(date(2026, 12, 27), endOf(date(2026, 12, 31)), selector.getSelection());
		assertVisibleMonth(2026, 12);
	}

	@Test
	public void shiftUpAndDownGrowAndShrinkTheRange() {
		click(pane, 3, 0, SWT.NONE);
		// Each Shift+Down adds a week at the end: the 6th to the 12th grows to the 19th and then
		// the 26th. Two Shift+Up presses shrink it back.
		key(pane, SWT.ARROW_DOWN, SWT.SHIFT);
		key(pane, SWT.ARROW_DOWN, SWT.SHIFT);
		assertPeriod(date(2026, 12, 6), endOf(date(2026, 12, 26)), selector.getSelection());

		key(pane, SWT.ARROW_UP, SWT.SHIFT);
		key(pane, SWT.ARROW_UP, SWT.SHIFT);
		assertPeriod(date(2026, 12, 6), endOf(date(2026, 12, 12)), selector.getSelection());

		// Past the anchor the range grows the other way.
		key(pane, SWT.ARROW_UP, SWT.SHIFT);
		assertPeriod(date(2026, 12, 1), endOf(date(2026, 12, 12)), selector.getSelection());

		// Esc, sent both as key code and as character, clears the selection.
		key(pane, SWT.ESC, SWT.ESC, SWT.NONE);
		assertNull(selector.getSelection());
	}

	@Test
	public void ctrlKeysAndButtonsChangeTheVisibleMonth() {
		// Ctrl+Right moves forward a month and Ctrl+Up back a year; Ctrl+Down and Ctrl+Left then
		// undo both.
		key(pane, SWT.ARROW_RIGHT, SWT.CTRL);
		assertVisibleMonth(2027, 1);
		key(pane, SWT.ARROW_UP, SWT.CTRL);
		assertVisibleMonth(2026, 1);
		key(pane, SWT.ARROW_DOWN, SWT.CTRL);
		key(pane, SWT.ARROW_LEFT, SWT.CTRL);
		assertVisibleMonth(2026, 12);

		button(0).notifyListeners(SWT.Selection, new Event());
		assertVisibleMonth(2026, 11);
		button(2).notifyListeners(SWT.Selection, new Event());
		assertVisibleMonth(2026, 12);

		Calendar today = Calendar.getInstance();
		// Ctrl+Home shows the month that contains today.
		key(pane, SWT.HOME, SWT.CTRL);
		assertVisibleMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);

		click(pane, 3, 0, SWT.NONE);
		// Clearing by button 3 works right after a click has enabled it.
		button(3).notifyListeners(SWT.Selection, new Event());
		assertNull(selector.getSelection());
	}

	@Test
	public void theTimerMovesTodayAndShowsItsMonthWhenTheDayChanges() throws InterruptedException {
		// currentDate is read through the class, so every WeekPane shares it; setting it here
		// affects this selector's pane.
		WeekSelector.WeekPane.currentDate = date(2000, 1, 1);
		Timer timer = (Timer) field(pane, "timer");
		timer.setDelay(10);
		timer.setPeriod(10);
		timer.restart();

		pump(300);

		Calendar today = Calendar.getInstance();
		assertTrue(DateHelper.compare(today, WeekSelector.WeekPane.currentDate, DateSelector.MonthPane.DATE_MONTH_YEAR));
		// Besides moving the today mark, the day change also shows today's month.
		assertVisibleMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}
}
