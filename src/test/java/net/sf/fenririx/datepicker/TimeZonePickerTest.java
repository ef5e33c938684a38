/*
 * Checks TimeZonePicker's combo and selection. The combo lists zones ordered by GMT offset, with
 * labels of the form "(GMT+hh:mm) ID", or "(GMT) ID" for a zero offset. The default zone starts
 * selected. The selection can be set by ID or by TimeZone, and Selection events from the combo are
 * passed on to the picker's listeners.
 */
package net.sf.fenririx.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

public class TimeZonePickerTest extends SwtTestCase {

	@Test
	public void listsAllZonesByOffsetWithTheDefaultSelected() {
		TimeZonePicker picker = new TimeZonePicker(shell, SWT.BORDER);
		Combo combo = (Combo) picker.getChildren()[0];
		String[] items = combo.getItems();

		assertTrue(items.length > 300);
		assertEquals(TimeZone.getDefault(), picker.getSelection());
		// Half-hour and quarter-hour offsets are shown with their minutes.
		assertTrue(combo.indexOf("(GMT+05:30) Asia/Kolkata") >= 0);
		assertTrue(combo.indexOf("(GMT+05:45) Asia/Kathmandu") >= 0);
		// Underscores read as spaces; Etc/GMT zones are left out.
		assertTrue(combo.indexOf("(GMT-05:00) America/New York") >= 0
				|| combo.indexOf("(GMT-04:00) America/New York") >= 0);
		for (int i = 0; i < items.length; i++) {
			assertTrue(items[i], items[i].indexOf("Etc/GMT") < 0);
			if (i > 0) {
				// Offsets never decrease down the list; zones with equal offsets may come in any
				// order.
				assertTrue(items[i - 1] + " before " + items[i], offset(items[i - 1]) <= offset(items[i]));
			}
		}
	}

	/** Minutes east of GMT read from a label such as "(GMT-03:30) America/St Johns". */
	private static int offset(String label) {
		if (label.startsWith("(GMT)")) {
			return 0;
		}
		// Hours sit at indexes 5 to 7 and minutes at 8 to 10. For "(GMT-03:30)" that gives 3*60+30
		// = 210, and the minus sign at index 4 makes it -210.
		int minutes = Integer.parseInt(label.substring(5, 7)) * 60 + Integer.parseInt(label.substring(8, 10));
		return label.charAt(4) == '-' ? -minutes : minutes;
	}

	@Test
	public void selectsByIdOrZoneAndForwardsSelection() {
		TimeZonePicker picker = new TimeZonePicker(shell, SWT.BORDER);
		final int[] selections = new int[1];
		picker.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selections[0]++;
			}
		});

		picker.setSelection("Asia/Kolkata");
		assertEquals("Asia/Kolkata", picker.getSelection().getID());
		picker.setSelection(TimeZone.getTimeZone("Europe/Paris"));
		assertEquals("Europe/Paris", picker.getSelection().getID());
		// A zone that is not listed leaves the selection alone.
		picker.setSelection("Etc/GMT+5");
		assertEquals("Europe/Paris", picker.getSelection().getID());

		Combo combo = (Combo) picker.getChildren()[0];
		combo.select(combo.indexOf("(GMT+05:30) Asia/Kolkata"));
		// Combo.select fires no event, so Selection is sent by hand; the picker forwards it once.
		combo.notifyListeners(SWT.Selection, new Event());
		assertEquals(1, selections[0]);
		assertEquals("Asia/Kolkata", picker.getSelection().getID());
	}
}
