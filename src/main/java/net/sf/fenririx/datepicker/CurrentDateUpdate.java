package net.sf.fenririx.datepicker;

import java.util.Calendar;

import net.sf.fenririx.datepicker.util.DateHelper;

/**
 * Timer task for MonthPane. It replaces currentDate and redraws only when the day, month or year
 * has changed.
 */
class CurrentDateUpdate implements Runnable {

	final DateSelector.MonthPane pane;

	CurrentDateUpdate(DateSelector.MonthPane pane) {
		this.pane = pane;
	}

	public void run() {

		Calendar now = Calendar.getInstance();

		/*
		 * Only the day, month and year matter to the MonthPane, so nothing
		 * changes until the date itself changes.
		 */
		if (DateHelper.compare(now, pane.currentDate,
				DateSelector.MonthPane.DATE_MONTH_YEAR)) {
			return;
		}

		pane.currentDate = now;
		/*
		 * Redraw so that the current date is highlighted accurately.
		 */
		pane.redraw();
	}

}
