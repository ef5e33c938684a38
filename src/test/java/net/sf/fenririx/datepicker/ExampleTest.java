/*
 * Runs Example.main to its end on the shared display and checks the window it opens. A runnable
 * queued before main starts runs once main dispatches events. It checks the window's title and
 * visibility, records the class of every control, and closes the window. main must then return
 * with the display disposed.
 */
package net.sf.fenririx.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.sf.fenririx.datepicker.util.DisplayHelper;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class ExampleTest {

	@Test
	public void windowShowsEveryControlAndClosingEndsTheProgram() {
		final Display display = DisplayHelper.getDisplay();
		// Filled inside the runnable and counted only after main returns.
		final List found = new ArrayList();
		// Runs once main has opened the window and dispatches events.
		display.asyncExec(new Runnable() {
			public void run() {
				Shell shell = display.getShells()[0];
				assertEquals("Calendar controls example", shell.getText());
				assertTrue(shell.isVisible());
				collect(shell, found);
				shell.close();
			}
		});

		Example.main(new String[0]);

		assertTrue(display.isDisposed());
		assertEquals(1, count(found, DatePicker.class));
		// The picker's own input is a DateEdit too.
		assertEquals(4, count(found, DateEdit.class));
		assertEquals(1, count(found, WeekSelector.class));
		assertEquals(1, count(found, DateSelector.class));
		assertEquals(1, count(found, TimeZonePicker.class));
	}

	/**
	 * A depth-first walk that adds each control's class once, so count gives how many controls of
	 * each class the window holds.
	 */
	private static void collect(Control control, List found) {
		found.add(control.getClass());
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			for (int i = 0; i < children.length; i++) {
				collect(children[i], found);
			}
		}
	}

	private static int count(List found, Class type) {
		int count = 0;
		for (int i = 0; i < found.size(); i++) {
			if (found.get(i) == type) {
				count++;
			}
		}
		return count;
	}
}
