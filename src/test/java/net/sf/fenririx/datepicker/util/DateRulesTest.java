/*
 * Checks the date rules of the picker: DatePeriod's ordering, inclusive bounds, equality and
 * intersection; DateHelper's week columns, weekday names, month and week spans, field-by-field
 * comparison and day iterators; and TimeZoneUtils ids with the order TimeZoneComparator gives.
 * Months passed to date start from 1, so date(2026, 12, 13) is Sunday 13 December. Those calendars
 * are expected to start weeks on Sunday, while germanDate gives the same instants in a calendar
 * for Germany, where weeks start on Monday.
 */
package net.sf.fenririx.datepicker.util;

import static net.sf.fenririx.datepicker.SwtTestCase.date;
import static net.sf.fenririx.datepicker.SwtTestCase.endOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class DateRulesTest {

	private static void assertPeriod(Calendar start, Calendar end, DatePeriod period) {
		// Comparing the Date instants rather than the Calendars keeps week rules and time zone out
		// of the check, which Calendar.equals would include.
		assertEquals(start.getTime(), period.getStartDate().getTime());
		assertEquals(end.getTime(), period.getEndDate().getTime());
	}

	private static Calendar germanDate(int year, int month, int day) {
		// Calendar.getInstance with a locale takes its first day of the week from that locale,
		// here Monday.
		Calendar date = Calendar.getInstance(Locale.GERMANY);
		date.setTime(date(year, month, day).getTime());
		return date;
	}

	@Test
	public void periodIsOrderedAndInclusive() {
		// The bounds are passed latest first, yet the period still starts on the 1st and ends on
		// the 10th.
		DatePeriod period = new DatePeriod(date(2026, 12, 10), date(2026, 12, 1));
		assertPeriod(date(2026, 12, 1), date(2026, 12, 10), period);

		assertTrue(period.contains(date(2026, 12, 1)));
		assertTrue(period.contains(date(2026, 12, 10)));
		// The end of 30 November falls just before the start date, so contains rejects it.
		assertFalse(period.contains(endOf(date(2026, 11, 30))));
		assertFalse(period.contains(date(2026, 12, 11)));

		assertTrue(period.equals(new DatePeriod(date(2026, 12, 1), date(2026, 12, 10))));
		assertFalse(period.equals(new DatePeriod(date(2026, 12, 1), date(2026, 12, 11))));
	}

	@Test
	public void periodsIntersectWhenTheyOverlapOrEncloseEachOther() {
		DatePeriod period = new DatePeriod(date(2026, 12, 5), date(2026, 12, 10));

		// The intersection takes the later start and the earlier end: 5 to 10 and 8 to 20 give 8
		// to 10.
		DatePeriod overlap = period.intersect(new DatePeriod(date(2026, 12, 8), date(2026, 12, 20)));
		assertPeriod(date(2026, 12, 8), date(2026, 12, 10), overlap);

		DatePeriod enclosing = new DatePeriod(date(2026, 12, 1), date(2026, 12, 31));
		assertTrue(period.isIntersect(enclosing));
		assertPeriod(date(2026, 12, 5), date(2026, 12, 10), period.intersect(enclosing));

		DatePeriod apart = new DatePeriod(date(2026, 12, 11), date(2026, 12, 20));
		assertFalse(period.isIntersect(apart));
		// Periods that share no instant yield null rather than an empty period.
		assertNull(period.intersect(apart));
	}

	@Test
	public void gridColumnsFollowTheFirstDayOfTheWeek() {
		// Index 0 is the calendar's first day of the week and index 6 its last, so the same index
		// maps to different days in the US and German calendars.
		assertEquals(Calendar.SUNDAY, DateHelper.getDayOfWeekFromIndex(date(2026, 12, 1), 0));
		assertEquals(Calendar.SATURDAY, DateHelper.getDayOfWeekFromIndex(date(2026, 12, 1), 6));
		assertEquals(Calendar.MONDAY, DateHelper.getDayOfWeekFromIndex(germanDate(2026, 12, 1), 0));
		assertEquals(Calendar.SUNDAY, DateHelper.getDayOfWeekFromIndex(germanDate(2026, 12, 1), 6));

		String[] us = DateHelper.getShortWeekdays(date(2026, 12, 1), Locale.US);
		assertEquals(Arrays.asList(new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" }),
				Arrays.asList(us));
		String[] german = DateHelper.getShortWeekdays(germanDate(2026, 12, 1), Locale.GERMANY);
		// Only prefixes are checked because the exact German abbreviations depend on the runtime's
		// locale data.
		assertTrue(german[0].startsWith("Mo"));
		assertTrue(german[6].startsWith("So"));
	}

	@Test
	public void monthAndWeekSpanWholeDays() {
		Calendar leapDay = date(2024, 2, 15);
		// Setting the hour shows the month span ignores time of day; 2024 is a leap year, so
		// February ends on the 29th.
		leapDay.set(Calendar.HOUR_OF_DAY, 10);
		assertPeriod(date(2024, 2, 1), endOf(date(2024, 2, 29)), DateHelper.getMonthFor(leapDay));

		// Wednesday the 16th: Sunday to Saturday in the US, Monday to Sunday in Germany.
		assertPeriod(date(2026, 12, 13), endOf(date(2026, 12, 19)), DateHelper.getWeekFor(date(2026, 12, 16)));
		// Sunday the 20th is the last day of a German week, not the first of a new one.
		assertPeriod(date(2026, 12, 14), endOf(date(2026, 12, 20)), DateHelper.getWeekFor(germanDate(2026, 12, 20)));

		assertTrue(DateHelper.inSameWeek(date(2026, 12, 19), date(2026, 12, 13)));
		// Saturday the 19th and Sunday the 20th fall in different Sunday-first weeks.
		assertFalse(DateHelper.inSameWeek(date(2026, 12, 19), date(2026, 12, 20)));
		// compare looks only at the listed fields: month and day match across the two years, the
		// year does not.
		assertTrue(DateHelper.compare(date(2026, 12, 19), date(2025, 12, 19), new int[] { Calendar.MONTH, Calendar.DATE }));
		assertFalse(DateHelper.compare(date(2026, 12, 19), date(2025, 12, 19), new int[] { Calendar.YEAR }));
	}

	@Test
	public void iteratorGivesEachDayOfTheMonthOrOfItsWholeWeeks() {
		List month = days(DateHelper.iterator(date(2026, 12, 24), false));
		assertEquals(31, month.size());
		assertEquals(date(2026, 12, 1).getTime(), ((Calendar) month.get(0)).getTime());

		List weeks = days(DateHelper.iterator(date(2026, 12, 24), true));
		// Whole weeks run from Sunday 29 November to Saturday 2 January: 2 + 31 + 2 = 35 days.
		assertEquals(35, weeks.size());
		Calendar expected = date(2026, 11, 29);
		for (int i = 0; i < weeks.size(); i++) {
			// Comparing year and day of year checks the day itself whatever the time of day, and
			// moving expected on by one day each pass proves the days are consecutive.
			assertTrue(DateHelper.compare(expected, (Calendar) weeks.get(i), new int[] { Calendar.YEAR, Calendar.DAY_OF_YEAR }));
			expected.add(Calendar.DATE, 1);
		}
	}

	/**
	 * Drains the iterator into a raw list in the order it returns days.
	 */
	private static List days(Iterator iterator) {
		List days = new ArrayList();
		while (iterator.hasNext()) {
			days.add(iterator.next());
		}
		return days;
	}

	@Test
	public void zonesHaveGlobalIdsAndSortByOffsetThenId() {
		TimeZone kolkata = TimeZone.getTimeZone("Asia/Kolkata");
		// Here the global id is the zone id with a leading slash, and parsing accepts the id with
		// or without that slash.
		assertEquals("/Asia/Kolkata", TimeZoneUtils.getZoneGlobalId(kolkata));
		assertEquals(kolkata, TimeZoneUtils.parseTimeZone("/Asia/Kolkata"));
		assertEquals(kolkata, TimeZoneUtils.parseTimeZone("Asia/Kolkata"));

		List zones = new ArrayList();
		String[] ids = { "Asia/Kolkata", "Africa/Lagos", "America/Bogota", "Africa/Algiers" };
		for (int i = 0; i < ids.length; i++) {
			zones.add(TimeZone.getTimeZone(ids[i]));
		}
		// Zones sort by UTC offset, then by id. Bogota at minus five comes first. Algiers and
		// Lagos tie at plus one and fall back to alphabetical id order. Kolkata at plus five and a
		// half comes last.
		Collections.sort(zones, new TimeZoneComparator());
		String[] sorted = { "America/Bogota", "Africa/Algiers", "Africa/Lagos", "Asia/Kolkata" };
		for (int i = 0; i < sorted.length; i++) {
			assertEquals(sorted[i], ((TimeZone) zones.get(i)).getID());
		}
	}
}
