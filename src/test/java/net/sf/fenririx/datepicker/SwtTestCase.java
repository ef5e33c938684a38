package net.sf.fenririx.datepicker;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;

import net.sf.fenririx.datepicker.util.DisplayHelper;
import net.sf.fenririx.datepicker.util.Grid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.junit.After;
import org.junit.Before;

/**
 * A shell on the real display for each test, US calendars (weeks start on Sunday), and events
 * sent to widgets as SWT delivers them.
 */
public abstract class SwtTestCase {

	static {
		Locale.setDefault(Locale.US);
	}

	protected Display display;

	protected Shell shell;

	@Before
	public void createShell() {
		display = DisplayHelper.getDisplay();
		shell = new Shell(display);
	}

	@After
	public void disposeShell() {
		shell.dispose();
	}

	/** A date at midnight; month counts from 1. */
	public static Calendar date(int year, int month, int day) {
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(year, month - 1, day);
		return date;
	}

	/** A date at midnight in weeks from Monday that need four days in a month, as in Germany. */
	public static Calendar isoDate(int year, int month, int day) {
		Calendar date = date(year, month, day);
		date.setFirstDayOfWeek(Calendar.MONDAY);
		date.setMinimalDaysInFirstWeek(4);
		return date;
	}

	/** The same day at 23:59:59.999. */
	public static Calendar endOf(Calendar date) {
		Calendar end = (Calendar) date.clone();
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 999);
		return end;
	}

	public static void key(Widget widget, int keyCode, char character, int stateMask) {
		Event event = new Event();
		event.keyCode = keyCode;
		event.character = character;
		event.stateMask = stateMask;
		widget.notifyListeners(SWT.KeyDown, event);
	}

	public static void key(Widget widget, int keyCode, int stateMask) {
		key(widget, keyCode, '\0', stateMask);
	}

	/** A left click in the middle of the pane's grid cell. */
	public static void click(Widget pane, int row, int column, int stateMask) {
		Rectangle cell = grid(pane).getCellBounds(row, column);
		Event event = new Event();
		event.button = 1;
		event.x = cell.x + cell.width / 2;
		event.y = cell.y + cell.height / 2;
		event.stateMask = stateMask;
		pane.notifyListeners(SWT.MouseDown, event);
		pane.notifyListeners(SWT.MouseUp, event);
	}

	public static Grid grid(Object pane) {
		return (Grid) field(pane, "grid");
	}

	public static Object field(Object object, String name) {
		try {
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/** Dispatches the display's events for the given time. */
	public void pump(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(5);
			}
		}
	}
}
