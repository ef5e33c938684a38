/*
 * Provides an SWT month calendar on which whole weeks are picked, by mouse or keyboard, and
 * reported as a DatePeriod. The outer WeekSelector lays out a row of four tool buttons (previous
 * month, current month, next month, clear) above a WeekPane, and most of its public methods pass
 * straight through to that pane. WeekPane owns the state: the visible month, a selection start and
 * end, and a static "today" value that a 30-second timer refreshes. Every selection change ends in
 * a redraw and a Selection event from the pane. The outer control re-fires that event to its own
 * listeners and uses it to enable or disable the clear button.
 */
package net.sf.fenririx.datepicker;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import net.sf.fenririx.datepicker.resources.Colors;
import net.sf.fenririx.datepicker.resources.Fonts;
import net.sf.fenririx.datepicker.util.Assert;
import net.sf.fenririx.datepicker.util.DateHelper;
import net.sf.fenririx.datepicker.util.DatePeriod;
import net.sf.fenririx.datepicker.util.GraphicsHelper;
import net.sf.fenririx.datepicker.util.Grid;
import net.sf.fenririx.datepicker.util.LayoutHelper;
import net.sf.fenririx.datepicker.util.Timer;
import net.sf.fenririx.datepicker.util.WidgetHelper;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;

/**
 * <p>
 * This composite is used to select weeks in a particular month.
 * </p>
 * 
 * <p>
 * {@link SelectionListener}s can be used to be notified of changes to the
 * selected weeks.
 * </p>
 * 
 */
public final class WeekSelector extends Composite {

	/**
	 * Draws the month as a grid and turns clicks and keys into a selection held in selectionStart
	 * and selectionEnd. The grid's first two rows are the title and the weekday initials, and each
	 * later row is one week.
	 */
	static class WeekPane extends Composite {

		/**
		 * Shared by every WeekPane. onPaint uses it to pick the day that gets the today highlight,
		 * and the timer compares the clock against it to detect a new day.
		 */
		static Calendar currentDate = Calendar.getInstance();

		/**
		 * These are the fields the timer compares, so a change in time of day alone never counts
		 * as a new day.
		 */
		static final int DATE_MONTH_YEAR[] = new int[] { Calendar.DATE,
				Calendar.MONTH, Calendar.YEAR };

		/**
		 * Paint and mouse code put the week of the 1st on grid row 2 and each later week on the
		 * next row, because rows 0 and 1 hold the title and the weekday header.
		 */
		private Grid grid = new Grid(0, 0, 8, 7, -1, -1);

		private Locale locale;

		/**
		 * The two ends are either both set, both null, or only the start is set; getSelection
		 * treats a missing end as a one-point period. After a SHIFT-click the start may lie after
		 * the end, because the pair can be stored reversed.
		 */
		private Calendar selectionEnd;

		private Calendar selectionStart;

		/**
		 * Checks the clock every 30 000 ms. It is started at the end of the constructor and
		 * stopped by onDispose.
		 */
		private Timer timer = new Timer(30 * Timer.SECOND, new Runnable() {

			/**
			 * @see Runnable#run()
			 */
			public void run() {
				Calendar now = Calendar.getInstance();

				// Still the same day as last seen, so there is nothing to do.
				if (DateHelper.compare(now, currentDate, DATE_MONTH_YEAR)) {
					return;
				}

				// On a new day, today is updated and the pane jumps to the new day's month, even
				// if the user was looking at another month.
				currentDate = now;
				setVisibleMonth(now);
			}

		});

		/**
		 * Starts on the month of construction. getVisibleMonth hands out clones, so callers cannot
		 * change this value.
		 */
		private DatePeriod visibleMonth = DateHelper.getMonthFor(Calendar
				.getInstance());

		public WeekPane(Composite parent, int style, Locale locale) {
			// NO_BACKGROUND pairs with onPaint, which fills the whole client area from an
			// off-screen image, so the platform need not clear the control first.
			super(parent, style | SWT.NO_BACKGROUND);

			this.locale = locale;

			// Cell size depends on the font, so the grid must be set up before the first paint.
			updateGrid();

			WidgetHelper.hook(this, new int[] { SWT.Dispose, SWT.Paint,
					SWT.KeyDown, SWT.MouseDown, SWT.Traverse }, new Listener() {

				/**
				 * @see Listener#handleEvent(Event)
				 */
				public void handleEvent(Event event) {
					switch (event.type) {
					case SWT.Dispose:
						onDispose(event);
						break;
					case SWT.KeyDown:
						onKeyDown(event);
						break;
					case SWT.MouseDown:
						onMouseDown(event);
						break;
					case SWT.Paint:
						onPaint(event);
						break;
					case SWT.Traverse:
						onTraverse(event);
						break;
					}
				}
			});

			// Started last, once the Dispose handler that stops it is already hooked.
			timer.start();
		}

		/**
		 * Adds the listener to the collection of listeners who will be notified
		 * when the receiver's selection changes, by sending it one of the
		 * messages defined in the <code>SelectionListener</code> interface.
		 * <p>
		 * <code>widgetDefaultSelected</code> is not called.
		 * </p>
		 * 
		 * @param listener
		 *            the listener which should be notified
		 * 
		 * @exception IllegalArgumentException
		 *                <ul>
		 *                <li>ERROR_NULL_ARGUMENT - if the listener is
		 *                null</li>
		 *                </ul>
		 * @exception SWTException
		 *                <ul>
		 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
		 *                disposed</li>
		 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from
		 *                the thread that created the receiver</li>
		 *                </ul>
		 * 
		 * @see SelectionListener
		 * @see #removeSelectionListener
		 * @see SelectionEvent
		 */
		public void addSelectionListener(SelectionListener listener) {
			checkWidget();

			if (listener == null) {
				SWT.error(SWT.ERROR_NULL_ARGUMENT);
			}

			// Both event types get the same wrapper. removeSelectionListener can then drop it
			// using the original listener.
			TypedListener typedListener = new TypedListener(listener);
			addListener(SWT.Selection, typedListener);
			addListener(SWT.DefaultSelection, typedListener);
		}

		/**
		 * Resets the current selection to <code>null</code>.
		 */
		public void clearSelection() {
			setSelection(null, null);
		}

		/**
		 * @see Control#computeSize(int, int, boolean)
		 */
		public Point computeSize(int wHint, int hHint, boolean changed) {
			// When both hints are fixed the grid is never measured. Otherwise the grid's own size
			// is used, and a single given hint replaces its axis.
			if ((wHint != SWT.DEFAULT) && (hHint != SWT.DEFAULT)) {
				return new Point(wHint, hHint);
			}

			Point size = grid.getSize();

			if (wHint != SWT.DEFAULT) {
				size.x = wHint;
			}

			if (hHint != SWT.DEFAULT) {
				size.y = hHint;
			}

			return size;
		}

		/**
		 * Returns a DatePeriod describing the current selection or null if no
		 * days are selected.
		 * 
		 * @return the current selection or null
		 */
		public DatePeriod getSelection() {
			if (selectionStart == null) {
				return null;
			}

			Calendar startDate = selectionStart;
			Calendar endDate = selectionEnd;

			// With only a start set, the returned period starts and ends at the same moment.
			if (endDate == null) {
				endDate = startDate;
			}

			return new DatePeriod(startDate, endDate);
		}

		public DatePeriod getVisibleMonth() {
			return (DatePeriod) visibleMonth.clone();
		}

		/**
		 * Removes the listener from the collection of listeners who will be
		 * notified when the receiver's selection changes.
		 * 
		 * @param listener
		 *            the listener which should no longer be notified
		 * 
		 * @exception IllegalArgumentException
		 *                <ul>
		 *                <li>ERROR_NULL_ARGUMENT - if the listener is
		 *                null</li>
		 *                </ul>
		 * @exception SWTException
		 *                <ul>
		 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
		 *                disposed</li>
		 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from
		 *                the thread that created the receiver</li>
		 *                </ul>
		 * 
		 * @see SelectionListener
		 * @see #addSelectionListener
		 */
		public void removeSelectionListener(SelectionListener listener) {
			checkWidget();

			if (listener == null) {
				SWT.error(SWT.ERROR_NULL_ARGUMENT);
			}

			removeListener(SWT.Selection, listener);
			removeListener(SWT.DefaultSelection, listener);
		}

		/**
		 * @see Control#setFont(Font)
		 */
		public void setFont(Font font) {
			super.setFont(font);

			// Cell size follows the font, so the grid is rebuilt before the redraw.
			updateGrid();
			redraw();
		}

		/**
		 * Selects the week that contains the given date, starting at the first
		 * day of that week.
		 * 
		 * @param date
		 *            the week of this date will be selected
		 * 
		 * @exception IllegalArgumentException
		 *                <ul>
		 *                <li>if the date is null</li>
		 *                </ul>
		 */
		public void setSelection(Calendar date) {
			Assert.isLegal(date != null, "Argument \"date\" cannot be null");

			// Works on a clone, so the caller's Calendar is untouched; the time of day comes from
			// the argument.
			selectionStart = (Calendar) date.clone();
			selectionStart.set(Calendar.DAY_OF_WEEK, selectionStart
					.getFirstDayOfWeek());
			selectionEnd = (Calendar) selectionStart.clone();
			// The end is the same time seven days later, which is the first day of the next week.
			// For example, with Sunday as the first day, Wednesday the 10th at 09:00 gives Sunday
			// the 7th 09:00 to Sunday the 14th 09:00. Unlike the two-argument form, this one fires
			// Selection even when nothing changed.
			selectionEnd.add(Calendar.DATE, 7);

			redraw();
			
			notifyListeners(SWT.Selection, new Event());
		}

		/**
		 * Sets the selection to the period between startDate and endDate. If
		 * startDate is null, the selection is cleared.
		 * 
		 * @param startDate
		 *            the start of the selection
		 * @param endDate
		 *            the end of the selection
		 */
		public void setSelection(Calendar startDate, Calendar endDate) {
			// An unchanged selection returns early, so no redraw and no Selection event happen.
			// Calendar.equals also compares settings such as the time zone, not only the instant.
			if (ObjectUtils.equals(startDate, selectionStart)
					&& ObjectUtils.equals(endDate, selectionEnd)) {
				return;
			}

			if (startDate != null) {
				// Both ends are cloned, so the fields never alias the caller's objects;
				// onMouseDown changes the fields in place.
				selectionStart = (Calendar) startDate.clone();

				if (endDate != null) {
					selectionEnd = (Calendar) endDate.clone();
				} else {
					selectionEnd = null;
				}
			} else {
				// A null start clears both ends, whatever endDate was.
				selectionEnd = null;
				selectionStart = null;
			}

			redraw();
			notifyListeners(SWT.Selection, new Event());
		}

		/**
		 * If this DatePeriod is not null, calls
		 * setSelection(selection.getStartDate(), selection.getEndDate()).
		 * Otherwise, the selection is cleared.
		 * 
		 * @param selection
		 *            the new selection to replace the current selection
		 */
		public void setSelection(DatePeriod selection) {
			if (selection != null) {
				setSelection(selection.getStartDate(), selection.getEndDate());
			} else {
				clearSelection();
			}
		}

		public void setVisibleMonth(Calendar dayOfMonth) {
			Assert.isLegal(dayOfMonth != null,
					"Argument \"dayOfMonth\" cannot be null");

			// Stored as the whole month containing the given day. Only a redraw follows, with no
			// Selection event, because the selection is unchanged.
			visibleMonth = DateHelper.getMonthFor(dayOfMonth);

			redraw();
		}

		/**
		 * Moves the given date to the last day of its week (but not past the
		 * end of its month) and sets the time to the end of that day.
		 * 
		 * @param date
		 *            the date to change
		 * @return the changed date
		 */
		private Calendar convertToEndDate(Calendar date) {
			Assert.isLegal(date != null, "Argument \"date\" cannot be null");

			// Changes the argument in place and returns it, so callers pass clones. The result is
			// clamped to the month: in the month's last week the end is the month's last day, not
			// the week's. For example, if the 31st is a Tuesday, the end is Tuesday the 31st.
			int weekOfMonth = date.get(Calendar.WEEK_OF_MONTH);

			if (weekOfMonth == date
					.getActualMaximum(Calendar.WEEK_OF_MONTH)) {
				date.set(Calendar.DAY_OF_MONTH, date
						.getActualMaximum(Calendar.DAY_OF_MONTH));
			} else {
				date.set(Calendar.DAY_OF_WEEK, DateHelper
						.getDayOfWeekFromIndex(date, 6));
			}

			// Set to the last millisecond of the day, so a period ending here covers that whole
			// day.
			date.set(Calendar.HOUR_OF_DAY, 23);
			date.set(Calendar.MINUTE, 59);
			date.set(Calendar.SECOND, 59);
			date.set(Calendar.MILLISECOND, 999);

			return date;
		}

		/**
		 * Moves the given date to the first day of its week (but not before
		 * the start of its month) and sets the time to the beginning of that
		 * day.
		 * 
		 * @param date
		 *            the date to change
		 * @return the changed date
		 */
		private Calendar convertToStartDate(Calendar date) {
			Assert.isLegal(date != null, "Argument \"date\" cannot be null");

			// Changes the argument in place. In the month's first week the start is the 1st, not
			// the week's first day; for example, if the 1st is a Thursday, the start is Thursday
			// the 1st at 00:00:00.000.
			int weekOfMonth = date.get(Calendar.WEEK_OF_MONTH);

			if (weekOfMonth == 1) {
				date.set(Calendar.DAY_OF_MONTH, 1);
			} else {
				date.set(Calendar.DAY_OF_WEEK, DateHelper
						.getDayOfWeekFromIndex(date, 0));
			}

			date.set(Calendar.HOUR_OF_DAY, 0);
			date.set(Calendar.MINUTE, 0);
			date.set(Calendar.SECOND, 0);
			date.set(Calendar.MILLISECOND, 0);

			return date;
		}

		final void onDispose(Event event) {
			// Stops the 30-second timer so it no longer touches this pane after disposal.
			timer.stop();
		}

		/**
		 * Handles keyboard input to the week-selector. The cursor UP and DOWN
		 * keys move the selection (with SHIFT they extend or reduce it). The
		 * cursor keys in conjunction with CTRL change the visible year (UP and
		 * DOWN) or month (LEFT and RIGHT); CTRL and HOME show the current
		 * month. The ESCAPE key clears the current selection.
		 * @param event
		 *            the fired event
		 */
		final void onKeyDown(Event event) {
			// stateMask is compared with ==, so only a lone modifier picks a branch. A key pressed
			// with CTRL+SHIFT, for example, falls through to the last branch and acts like a plain
			// arrow.
			int stateMask = event.stateMask;

			if (stateMask == SWT.ALT) {
				return;
			}

			// ESC clears the selection with or without CTRL or SHIFT, but not with ALT alone,
			// which already returned above.
			if (event.character == SWT.ESC) {
				clearSelection();

				return;
			}

			if (stateMask == SWT.CTRL) {
				// This is a copy, so changing it leaves the visible month alone until
				// setVisibleMonth is called.
				Calendar dayOfMonth = getVisibleMonth().getStartDate();

				switch (event.keyCode) {
				case SWT.ARROW_DOWN:
					dayOfMonth.add(Calendar.YEAR, 1);
					break;
				case SWT.ARROW_UP:
					dayOfMonth.add(Calendar.YEAR, -1);
					break;
				case SWT.ARROW_RIGHT:
					dayOfMonth.add(Calendar.MONTH, 1);
					break;
				case SWT.ARROW_LEFT:
					dayOfMonth.add(Calendar.MONTH, -1);
					break;
				case SWT.HOME:
					// HOME jumps to today's month and leaves the selection as it is.
					dayOfMonth.setTimeInMillis(Calendar.getInstance()
							.getTimeInMillis());
					break;
				default:
					// Any other CTRL key does nothing.
					return;
				}

				setVisibleMonth(dayOfMonth);
			} else if (stateMask == SWT.SHIFT && selectionEnd != null) {
				// SHIFT acts only when an end is set. selectionStart stays the anchor while the
				// end moves by a week; after clamping, whichever end is earlier becomes the start.
				switch (event.keyCode) {
				case SWT.ARROW_UP: {
					Calendar startDate = (Calendar) selectionStart.clone();
					Calendar endDate = (Calendar) selectionEnd.clone();

					// Know which end moves based on current day of selectionEnd
					if (endDate.get(Calendar.DATE) == 1) {
						// An end on the 1st is the start of a clamped first week. One day back
						// lands on the previous month's last day, which lies in that month's last
						// week.
						endDate.add(Calendar.DATE, -1);
					} else {
						// Otherwise the end goes back a week, to that week's last day. For
						// example, an end on Wednesday the 17th becomes the last day of the week
						// holding the 10th.
						endDate.add(Calendar.DATE, -7);
						endDate.set(Calendar.DAY_OF_WEEK, DateHelper
								.getDayOfWeekFromIndex(endDate, 6));
					}

					// If the moved end has passed the anchor, the two swap roles, so the stored
					// start is never after the end here.
					if (startDate.before(endDate)) {
						convertToStartDate(startDate);
						convertToEndDate(endDate);
					} else {
						convertToStartDate(endDate);
						convertToEndDate(startDate);
					}

					setSelection(startDate, endDate);
					// Shows the moving end's month, so that end stays on screen when it crosses
					// into another month.
					setVisibleMonth(endDate);
				}
					break;
				case SWT.ARROW_DOWN: {
					Calendar startDate = (Calendar) selectionStart.clone();
					Calendar endDate = (Calendar) selectionEnd.clone();

					// Know which end moves based on current day of selectionEnd
					if (endDate.get(Calendar.DATE) == endDate
							.getActualMaximum(Calendar.DATE)) {
						// An end on the month's last day steps one day forward to the next month's
						// 1st.
						endDate.add(Calendar.DATE, 1);
					} else {
						// Otherwise the end goes forward a week, to that week's first day.
						endDate.add(Calendar.DATE, 7);
						endDate.set(Calendar.DAY_OF_WEEK, DateHelper
								.getDayOfWeekFromIndex(endDate, 0));
					}

					// inSameWeek keeps the anchor as the start when the new end lands in the
					// anchor's own week, so that week is not stored reversed.
					if (startDate.before(endDate)
							|| DateHelper.inSameWeek(startDate, endDate)) {
						convertToStartDate(startDate);
						convertToEndDate(endDate);
					} else {
						convertToStartDate(endDate);
						convertToEndDate(startDate);
					}

					setSelection(startDate, endDate);
					setVisibleMonth(endDate);
				}
					break;

				}
			} else if (selectionStart != null && selectionEnd != null) {
				// Plain arrows move a one-week selection. Both ends are rebuilt from a single day,
				// so a multi-week selection collapses to one week.
				DatePeriod selection = getSelection();
				Calendar startDate = selection.getStartDate();
				Calendar endDate = selection.getEndDate();

				switch (event.keyCode) {
				case SWT.ARROW_DOWN:
					// One day past the end is the first day of the next week or the next month's
					// 1st. For example, an end of Saturday the 14th at 23:59:59.999 gives Sunday
					// the 15th, and that week becomes the selection.
					endDate.add(Calendar.DATE, 1);
					startDate = (Calendar) endDate.clone();
					break;
				case SWT.ARROW_UP:
					// One day before the start lies in the previous week, which becomes the
					// selection.
					startDate.add(Calendar.DATE, -1);
					endDate = (Calendar) startDate.clone();
					break;
				default:
					return;
				}
				
				// Both ends are clamped to the week's bounds within its month, then that month is
				// shown.
				convertToStartDate(startDate);
				convertToEndDate(endDate);
				setSelection(startDate, endDate);
				setVisibleMonth(startDate);
			}
		}

		/**
		 * Handles mouse clicks from the left mouse button.
		 */
		final void onMouseDown(Event event) {
			// Only the primary button selects; other buttons are ignored.
			if (event.button != 1) {
				return;
			}

			Calendar firstVisibleDate = visibleMonth.getStartDate();

			// A negative index means the point is outside every cell, and the else branch then
			// clears the selection.
			int rowIndex = grid.getRowIndexFromPoint(event.x, event.y);
			int columnIndex = grid.getColumnIndexFromPoint(event.x, event.y);

			if ((rowIndex >= 0) && (columnIndex >= 0)) {
				Calendar selectedDate = (Calendar) firstVisibleDate.clone();
				// Row 2 holds the week of the 1st, whatever its number in the month.
				selectedDate.set(Calendar.WEEK_OF_MONTH, selectedDate
						.get(Calendar.WEEK_OF_MONTH) + rowIndex - 2);

				selectedDate.set(Calendar.DAY_OF_WEEK, DateHelper
						.getDayOfWeekFromIndex(selectedDate, columnIndex));

				// The clicked week is cut to the visible month, so a first or last week only
				// covers days of this month.
				DatePeriod selectedWeek = DateHelper.getWeekFor(selectedDate);
				DatePeriod selectedPeriod = visibleMonth
						.intersect(selectedWeek);

				if (selectedPeriod == null) {
					/*
					 * No date was selected (the click was outside of the
					 * currently visible month)
					 */

					setSelection(null, null);
				} else {
					Calendar startDate = selectedPeriod.getStartDate();
					Calendar endDate = selectedPeriod.getEndDate();

					// This is an exact match, so SHIFT together with another modifier counts as a
					// plain click.
					boolean shiftPressed = event.stateMask == SWT.SHIFT;

					if ((selectionStart != null) && shiftPressed) {
						/*
						 * A date has been selected previously and the SHIFT key
						 * is pressed => Select all dates between the old and
						 * the new selection.
						 */

						if (selectionStart.before(selectionEnd)) {
							// In a forward selection, a click before the start flips the pair. The
							// start moves one week minus 1 ms forward, to the last moment of its
							// week, and the end becomes the clicked week's start. For example, 8th
							// 00:00 to 14th 23:59:59.999 with a click on the week of the 1st gives
							// start 14th 23:59:59.999 and end 1st 00:00.
							if (selectionStart.after(endDate)) {
								selectionStart.add(Calendar.WEEK_OF_MONTH, 1);
								selectionStart
										.add(Calendar.MILLISECOND, -1);

								selectionEnd = startDate;
							} else {
								// A click at or after the start just moves the end to the clicked
								// week's end.
								selectionEnd = endDate;
							}
						} else {
							// This branch covers reversed, single-point and end-less selections,
							// since before(null) is false. A click after the stored start flips
							// the pair back: the start moves one week back plus 1 ms, to its
							// week's first moment, and the end becomes the clicked week's end.
							if (selectionStart.before(startDate)) {
								selectionStart
										.add(Calendar.WEEK_OF_MONTH, -1);
								selectionStart
										.add(Calendar.MILLISECOND, 1);

								selectionEnd = endDate;
							} else {
								// Otherwise the end follows the click and the pair stays reversed.
								selectionEnd = startDate;
							}
						}
					} else {
						// A plain click selects the clicked week, clamped to the month.
						selectionStart = startDate;
						selectionEnd = endDate;
					}

					// The fields were set directly, skipping setSelection's equality check, so
					// every click here redraws and fires Selection.
					redraw();
					notifyListeners(SWT.Selection, new Event());
				}
			} else {
				setSelection(null, null);
			}
		}

		/**
		 * Draws the representation of the WeekSelector using the SWT's paint
		 * event
		 * @param event
		 *            the fired event
		 */
		final void onPaint(Event event) {
			Rectangle clientArea = getClientArea();

			// There is nothing to draw, and SWT cannot create a zero-size Image.
			if ((clientArea.width == 0) || (clientArea.height == 0)) {
				return;
			}

			/*
			 * Place the grid in the center of this widget when possible.
			 */

			Point gridSize = grid.getSize();

			// Uses half the free space on each side, never negative, so a too-small area draws
			// from the top left and clips.
			grid.setLocation(Math.max(0, (clientArea.width - gridSize.x) / 2),
					Math.max(0, (clientArea.height - gridSize.y) / 2));

			/*
			 * Draw on a double-buffered picture.
			 */

			Image image = new Image(getDisplay(), clientArea.width,
					clientArea.height);

			GC gc = new GC(image);
			// The image is filled first, because NO_BACKGROUND leaves the control itself
			// unpainted.
			gc.setBackground(getBackground());
			gc.fillRectangle(image.getBounds());

			Font font = getFont();

			// The title and weekday initials are bold; the control's own font is restored before
			// the day numbers.
			gc.setFont(Fonts.getBoldFont(getDisplay(), font.getFontData()));

			Calendar firstDayOfMonth = visibleMonth.getStartDate();

			/*
			 * Draw the currently displayed month (title row) in bold.
			 */

			GraphicsHelper.drawText(gc, DateFormatUtils.format(firstDayOfMonth
					.getTime(), "MMMM yyyy", firstDayOfMonth.getTimeZone(), locale),
					grid.getRowBounds(0), SWT.CENTER);

			/*
			 * Draw the names of the weekdays (header).
			 */

			String[] shortWeekdays = DateHelper.getShortWeekdays(
					firstDayOfMonth, this.locale);

			// Only the first character of each short weekday name is drawn, one per column of row
			// 1.
			for (int i = 0; i < shortWeekdays.length; i++) {
				GraphicsHelper.drawText(gc, shortWeekdays[i].substring(0,1),
								grid.getCellBounds(1, i), SWT.CENTER);
			}

			gc.setFont(font);

			int monthOfYear = firstDayOfMonth.get(Calendar.MONTH);

			/*
			 * Create a selection period that we use to determine if a week
			 * should be highlighted.
			 */
			DatePeriod selectedPeriod = null;

			// Highlighting needs both ends, so a selection with only a start is painted as no
			// selection.
			if ((selectionStart != null) && (selectionEnd != null)) {				
				selectedPeriod = new DatePeriod(
						selectionStart, selectionEnd);
			}

			// Each outer pass takes seven dates from the iterator, which make one grid row. The
			// first date comes from next() below and the other six from inside the day loop.
			Iterator it = DateHelper.iterator(firstDayOfMonth, true);
			int weekOfMonth = 1;

			while (it.hasNext()) {
				Calendar temp = (Calendar) it.next();
				
				if (selectedPeriod != null) {
					// Check the intersection of the current month and week
					// with the selected period; if it is not empty, then paint
					// this pill.
					DatePeriod thisWeek = DateHelper.getWeekFor(temp);
					
					// A row is highlighted when its days within the visible month meet the
					// selection, so the partial weeks at a month's edge still mark the whole row.
					if (selectedPeriod.isIntersect(
							visibleMonth.intersect(thisWeek))) {
						// Highlight selected week
						gc.setBackground(Colors.getColor(145, 145, 145));
					} else {
						// Week is not selected
						gc.setBackground(Colors.getColor(226, 226, 226));
					}
				} else {
					// Week is not selected
					gc.setBackground(Colors.getColor(226, 226, 226));
				}
				
				// Rows 0 and 1 hold the title and the weekday names
				int rowIndex = 2 + (weekOfMonth - 1);
				// The pill reaches half its height past each side of the row, and its corner arcs
				// equal the height, which gives it round ends.
				Rectangle bounds = grid.getRowBounds(rowIndex);
				int diameter = bounds.height;
				gc.fillRoundRectangle(bounds.x - (diameter / 2), bounds.y,
						bounds.width + diameter, bounds.height, diameter,
						diameter);
				
				for (int dayOfWeek = 0; dayOfWeek < 7; dayOfWeek++) {
					// Dates from neighbouring months still use up an iterator step and a column
					// but draw nothing, leaving the pill blank there.
					if (temp.get(Calendar.MONTH) != monthOfYear) {
						// No next() call follows the seventh column; the outer loop fetches the
						// next row's first date.
						if (dayOfWeek < 6) {
							temp = (Calendar) it.next();
						}

						continue;
					}

					/*
					 * Draw a rounded highlight around the current date and use
					 * a different foreground color when appropriate.
					 */

					boolean isCurrentDate = DateHelper.compare(temp,
							currentDate, new int[] { Calendar.YEAR,
									Calendar.DAY_OF_YEAR });

					Rectangle cellBounds = grid.getCellBounds(rowIndex,
							dayOfWeek);

					Color background = null;
					Color foreground = null;

					// Today gets a small rounded cell in the list-selection colors. The pill's
					// colors are saved first and restored after the text, so later cells keep the
					// row's color.
					if (isCurrentDate) {
						background = gc.getBackground();
						foreground = gc.getForeground();

						gc.setBackground(Colors.getListSelection());
						gc.fillRoundRectangle(cellBounds.x, cellBounds.y,
								cellBounds.width, cellBounds.height, 2, 2);
						gc.setForeground(Colors.getListSelectionText());
					}

					// The day number is right-aligned inside the cell, inset by 1 pixel on each
					// side.
					GraphicsHelper.drawText(gc, temp.get(Calendar.DATE) + "",
									GraphicsHelper.cropRect(cellBounds, 1, 1, 1, 1),
									SWT.RIGHT);

					if (isCurrentDate) {
						gc.setBackground(background);
						gc.setForeground(foreground);
					}

					if (dayOfWeek < 6) {
						temp = (Calendar) it.next();
					}
				}

				/*
				 * Increase the WOM count so that the next week lies in a
				 * different grid row.
				 */
				weekOfMonth++;
			}

			// The image is copied to the real paint GC, then the GC and image are freed; both are
			// created anew on every paint.
			event.gc.drawImage(image, clientArea.x, clientArea.y);

			gc.dispose();
			image.dispose();
		}

		final void onTraverse(Event event) {
			// Only Tab traversal leaves the pane. For other traversal keys doit is false, which
			// makes SWT deliver them as KeyDown, so arrows and Escape reach onKeyDown.
			switch (event.detail) {
			case SWT.TRAVERSE_TAB_PREVIOUS:
			case SWT.TRAVERSE_TAB_NEXT:
				event.doit = true;
				break;
			default:
				event.doit = false;
				break;
			}
		}

		private void updateGrid() {
			// Each cell fits a two-digit day in the current font, plus 4 pixels of width and 2 of
			// height. The side margins equal the cell height, which leaves room for the
			// half-height pill ends painted outside the row bounds.
			Point cellSize = Fonts.getTextExtent("00", getFont());
			cellSize.x += 4;
			cellSize.y += 2;

			grid.setCellSize(cellSize);
			grid.marginLeft = grid.marginRight = cellSize.y;
			grid.marginTop = grid.marginBottom = cellSize.x / 2;
			grid.verticalSpacing = grid.horizontalSpacing = 2;
		}

	}

	/**
	 * Gap between the outer control's edges and the container, on every side; computeSize and
	 * layout both use it.
	 */
	private static final int MARGIN_HEIGHT = 2;
	private static final int MARGIN_WIDTH = 2;

	/**
	 * The only child that layout places; any other child is hidden.
	 */
	private Composite container;

	WeekPane weekPane;

	/**
	 * Constructs a new instance of this control given its parent (which must
	 * not be null), a style value describing its behavior and appearance, and
	 * the default locale.
	 * <p>
	 * The style value is either one of the style constants defined in class
	 * <code>SWT</code> which is applicable to instances of this class, or must
	 * be built by bitwise OR'ing together (that is, using the <code>int</code>
	 * "|" operator) two or more of those <code>SWT</code> style constants. The
	 * class description lists the style constants that are applicable to the
	 * class. Style bits are also inherited from superclasses.
	 * </p>
	 * 
	 * @param parent
	 *            a composite control which will be the parent of the new
	 *            instance (cannot be null)
	 * @param style
	 *            the style of control to construct
	 * 
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>ERROR_NULL_ARGUMENT - if the parent is null</li>
	 *                </ul>
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the parent</li>
	 *                </ul>
	 * @exception SWTError
	 *                <ul>
	 *                <li>ERROR_INVALID_SUBCLASS - if this class is not an
	 *                allowed subclass</li>
	 *                </ul>
	 * 
	 * @see SWT
	 * @see #checkSubclass
	 * @see #getStyle
	 */
	public WeekSelector(Composite parent, int style) {
		// Passes the platform default locale to the pane.
		this(parent, style, Locale.getDefault());
	}

	/**
	 * Constructs a new instance of this control given its parent (which must
	 * not be null), a style value describing its behavior and appearance, and
	 * the given locale.
	 * <p>
	 * The style value is either one of the style constants defined in class
	 * <code>SWT</code> which is applicable to instances of this class, or must
	 * be built by bitwise OR'ing together (that is, using the <code>int</code>
	 * "|" operator) two or more of those <code>SWT</code> style constants. The
	 * class description lists the style constants that are applicable to the
	 * class. Style bits are also inherited from superclasses.
	 * </p>
	 * 
	 * @param parent
	 *            a composite control which will be the parent of the new
	 *            instance (cannot be null)
	 * @param style
	 *            the style of control to construct
	 * @param locale
	 *            the locale to be used with the selector
	 * 
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>ERROR_NULL_ARGUMENT - if the parent is null</li>
	 *                </ul>
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the parent</li>
	 *                </ul>
	 * @exception SWTError
	 *                <ul>
	 *                <li>ERROR_INVALID_SUBCLASS - if this class is not an
	 *                allowed subclass</li>
	 *                </ul>
	 * 
	 * @see SWT
	 * @see #checkSubclass
	 * @see #getStyle
	 */
	public WeekSelector(Composite parent, int style, Locale locale) {
		super(parent, style);

		// The pane copies this background when it is created, so both share it.
		setBackground(Colors.getListBackground());

		WidgetHelper.hook(this, new int[] { SWT.Resize, SWT.MouseDown }, new Listener() {

			/**
			 * @see Listener#handleEvent(Event)
			 */
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Resize:
					// Re-centres the container whenever the control is resized.
					layout();
					break;
				case SWT.MouseDown:
					// A click on the outer margin takes the focus, and a left click also clears
					// the selection.
					setFocus();

					if (event.button == 1) {
						setSelection(null);
					}

					break;
				}
			}

		});

		/*
		 * The top row control consist of tool buttons.
		 */

		container = new Composite(this, SWT.NONE);
		// Four columns, one per tool button; the pane below spans all four.
		container.setLayout(LayoutHelper.createGridLayout(4, false, 0, 0, 0, 0));

		// Clicks on the container's blank area take the focus.
		WidgetHelper.hook(container, SWT.MouseDown, new Listener() {

			/**
			 * @see Listener#handleEvent(Event)
			 */
			public void handleEvent(Event event) {
				setFocus();
			}

		});

		final ToolButton prevMonthButton = new ToolButton(container,
				SWT.FLAT);

		prevMonthButton.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));
		prevMonthButton.setImage(UIImages.getImage("previous.png"));
		prevMonthButton.setToolTipText(UIMessages
				.getString("WeekSelector.PreviousMonth"));

		WidgetHelper.hook(prevMonthButton, SWT.Selection, new Listener() {

			/**
			 * @see Listener#handleEvent(Event)
			 */
			public void handleEvent(Event event) {
				setFocus();

				// Starts from a copy of the month's first day, so going back one month always
				// lands in the previous month.
				Calendar calendar = getVisibleMonth().getStartDate();
				calendar.add(Calendar.MONTH, -1);

				setVisibleMonth(calendar);
			}

		});

		final ToolButton currMonthButton = new ToolButton(container,
				SWT.FLAT);

		currMonthButton.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));
		currMonthButton.setImage(UIImages.getImage("current.png"));
		currMonthButton.setToolTipText(UIMessages
				.getString("WeekSelector.CurrentMonth"));

		WidgetHelper.hook(currMonthButton, SWT.Selection, new Listener() {

			/**
			 * @see Listener#handleEvent(Event)
			 */
			public void handleEvent(Event event) {
				setFocus();

				// Shows today's month and leaves the selection alone.
				setVisibleMonth(Calendar.getInstance());
			}

		});

		final ToolButton nextMonthButton = new ToolButton(container,
				SWT.FLAT);

		nextMonthButton.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));
		nextMonthButton.setImage(UIImages.getImage("next.png"));
		nextMonthButton.setToolTipText(UIMessages
				.getString("WeekSelector.NextMonth"));

		WidgetHelper.hook(nextMonthButton, SWT.Selection, new Listener() {

			/**
			 * @see Listener#handleEvent(Event)
			 */
			public void handleEvent(Event event) {
				setFocus();

				// Starts from the month's last day. Adding a month lands in the next month,
				// clamped to its length; for example, January 31 gives February's last day.
				Calendar calendar = getVisibleMonth().getEndDate();
				calendar.add(Calendar.MONTH, 1);

				setVisibleMonth(calendar);
			}

		});

		final ToolButton cancelButton = new ToolButton(container,
				SWT.FLAT);

		cancelButton.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));
		cancelButton.setImage(UIImages.getImage("cancel_on.png"));
		cancelButton.setDisabledImage(UIImages.getImage("cancel_off.png"));
		cancelButton.setToolTipText(UIMessages
				.getString("WeekSelector.Cancel"));
		// Disabled until there is a selection; the Selection listener below keeps it in step.
		cancelButton.setEnabled(false);

		WidgetHelper.hook(cancelButton, SWT.Selection, new Listener() {

			/**
			 * @see Listener#handleEvent(Event)
			 */
			public void handleEvent(Event event) {
				setFocus();

				// The cast picks the DatePeriod overload, which clears the selection when given
				// null.
				setSelection((DatePeriod) null);
			}

		});

		WidgetHelper.hook(this, SWT.Selection, new Listener() {

			/**
			 * @see Listener#handleEvent(Event)
			 */
			public void handleEvent(Event event) {
				// Runs on every Selection this control fires, which are the pane's events re-sent
				// below.
				cancelButton.setEnabled(getSelection() != null);
			}

		});

		/*
		 * Force the focus on the WeekPane when focus is gained (regardless of
		 * which button received the focus).
		 */

		monitorFocus(prevMonthButton);
		monitorFocus(currMonthButton);
		monitorFocus(nextMonthButton);
		monitorFocus(cancelButton);

		/*
		 * Below the header tool buttons, the second row contains the week pane.
		 */

		weekPane = new WeekPane(container, SWT.NONE, locale);

		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 4; // 4 tool buttons above

		weekPane.setLayoutData(gridData);
		// Set after the outer background, so the pane matches it.
		weekPane.setBackground(this.getBackground());

		WidgetHelper.hook(weekPane, new int[] { SWT.DefaultSelection,
				SWT.Selection }, new Listener() {

			/**
			 * @see Listener#handleEvent(Event)
			 */
			public void handleEvent(Event event) {
				// Re-fires the pane's Selection and DefaultSelection on this control with the same
				// Event. Listeners added here and the cancel-button listener therefore both see
				// pane changes.
				notifyListeners(event.type, event);
			}

		});
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified
	 * when the receiver's selection changes, by sending it one of the messages
	 * defined in the <code>SelectionListener</code> interface.
	 * <p>
	 * <code>widgetDefaultSelected</code> is not called.
	 * </p>
	 * 
	 * @param listener
	 *            the listener which should be notified
	 * 
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
	 *                </ul>
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 * 
	 * @see SelectionListener
	 * @see #removeSelectionListener
	 * @see SelectionEvent
	 */
	public void addSelectionListener(SelectionListener listener) {
		// Listeners attach to this control, not the pane. They receive the pane's events through
		// the forwarder set up in the constructor.
		checkWidget();

		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}

		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	public void clearSelection() {
		// Goes through the pane, so a Selection event fires unless nothing was selected.
		weekPane.clearSelection();
	}

	/**
	 * @see Control#computeSize(int, int, boolean)
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		if ((wHint != SWT.DEFAULT) && (hHint != SWT.DEFAULT)) {
			return new Point(wHint, hHint);
		}

		int width = 0;
		int height = 0;

		Control[] children = getChildren();

		// Takes the largest child size on each axis, adds the margin on both sides and passes the
		// result through computeTrim; a single given hint then overrides its axis.
		for (int i = 0; i < children.length; i++) {
			Point size = children[i].computeSize(wHint, hHint, changed);
			width = Math.max(size.x, width);
			height = Math.max(size.y, height);
		}

		Rectangle trim = computeTrim(0, 0, width + 2 * MARGIN_WIDTH, height
				+ 2 * MARGIN_HEIGHT);

		width = trim.width;
		height = trim.height;

		if (wHint != SWT.DEFAULT) {
			width = wHint;
		}

		if (hHint != SWT.DEFAULT) {
			height = hHint;
		}

		return new Point(width, height);
	}

	/**
	 * @see WeekPane#getSelection()
	 * @return the current selection or null
	 */
	public DatePeriod getSelection() {
		return weekPane.getSelection();
	}

	/**
	 * @see WeekPane#getVisibleMonth()
	 * @return a copy of the currently visible month
	 */
	public DatePeriod getVisibleMonth() {
		return weekPane.getVisibleMonth();
	}

	/**
	 * @see Composite#layout(boolean)
	 */
	public void layout(boolean changed) {
		Rectangle bounds = getClientArea();

		// Shrinks the client area by the margin on every side. The container is centred in it at
		// its preferred size, not stretched; if the area is smaller, the container keeps its size
		// and starts at the margin.
		bounds.x += MARGIN_WIDTH;
		bounds.y += MARGIN_HEIGHT;
		bounds.width -= 2 * MARGIN_WIDTH;
		bounds.height -= 2 * MARGIN_HEIGHT;

		Control[] children = getChildren();

		for (int i = 0; i < children.length; i++) {
			Control control = children[i];

			if (control == container) {
				Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT,
						changed);

				if (bounds.width > size.x) {
					bounds.x += ((bounds.width - size.x) / 2);
				}

				if (bounds.height > size.y) {
					bounds.y += ((bounds.height - size.y) / 2);
				}

				bounds.width = size.x;
				bounds.height = size.y;

				control.setBounds(bounds);
				control.setVisible(true);
			} else {
				control.setVisible(false);
			}
		}
	}

	/**
	 * Removes the listener from the collection of listeners who will be
	 * notified when the receiver's selection changes.
	 * 
	 * @param listener
	 *            the listener which should no longer be notified
	 * 
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
	 *                </ul>
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 * 
	 * @see SelectionListener
	 * @see #addSelectionListener
	 */
	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();

		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}

		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	/**
	 * @see Control#setFont(Font)
	 */
	public final void setFont(Font font) {
		super.setFont(font);

		// The pane rebuilds its grid for the new font, then layout resizes the container around
		// it.
		weekPane.setFont(font);

		layout();
		redraw();
	}

	/**
	 * @see WeekPane#setSelection(Calendar, Calendar)
	 * @param startDate
	 *            the start of the selection
	 * @param endDate
	 *            the end of the selection
	 */
	public void setSelection(Calendar startDate, Calendar endDate) {
		weekPane.setSelection(startDate, endDate);
	}

	/**
	 * @see WeekPane#setSelection(DatePeriod)
	 * @param period
	 *            the new selection or null to clear it
	 */
	public void setSelection(DatePeriod period) {
		weekPane.setSelection(period);
	}

	/**
	 * @see WeekPane#setVisibleMonth(Calendar)
	 * @param dayOfMonth
	 *            a day of the month to show
	 */
	public void setVisibleMonth(Calendar dayOfMonth) {
		weekPane.setVisibleMonth(dayOfMonth);
	}

	/**
	 * Forces the focus to the WeekPane control when the provided control
	 * receives the focus.
	 * 
	 * @param control
	 *            the control to monitor
	 */
	private void monitorFocus(Control control) {
		control.addFocusListener(new FocusAdapter() {

			/**
			 * @see FocusListener#focusGained(FocusEvent)
			 */
			public void focusGained(FocusEvent event) {
				// forceFocus moves the focus even when the pane would not normally take it, so
				// keys from the buttons always reach onKeyDown.
				weekPane.forceFocus();
			}
		});
	}

}
