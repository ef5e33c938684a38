package net.sf.fenririx.datepicker;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import net.sf.fenririx.datepicker.resources.Colors;
import net.sf.fenririx.datepicker.resources.Fonts;
import net.sf.fenririx.datepicker.util.Assert;
import net.sf.fenririx.datepicker.util.DateHelper;
import net.sf.fenririx.datepicker.util.DisplayHelper;
import net.sf.fenririx.datepicker.util.GraphicsHelper;
import net.sf.fenririx.datepicker.util.Grid;
import net.sf.fenririx.datepicker.util.LayoutHelper;
import net.sf.fenririx.datepicker.util.Timer;
import net.sf.fenririx.datepicker.util.WidgetHelper;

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
 * Previous, today and next buttons sit above a MonthPane. The pane's key, mouse and selection
 * events are re-fired from this composite.
 */
public final class DateSelector extends Composite {

	private static final int MARGIN_HEIGHT = 2;

	private static final int MARGIN_WIDTH = 2;

	private Composite container;

	MonthPane monthPane;

	/**
	 * Draws one month on an 8-row by 7-column grid. Row 0 holds the month and year, row 1 the
	 * weekday initials, and rows 2 to 7 up to six weeks.
	 */
	static class MonthPane extends Composite {

		/**
		 * Today's date. CurrentDateUpdate replaces it when the calendar day changes.
		 */
		Calendar currentDate = Calendar.getInstance();

		static final int[] DATE_MONTH_YEAR = new int[] { Calendar.DAY_OF_MONTH,
				Calendar.MONTH, Calendar.YEAR };

		private Grid grid;

		private Locale locale = Locale.getDefault();

		private Calendar selectedDate = (Calendar) currentDate.clone();

		/**
		 * Checks every 30 s, so the outline for today moves after midnight.
		 */
		private Timer timer = new Timer(30 * Timer.SECOND, new CurrentDateUpdate(this));

		public MonthPane(Composite parent, int style, Locale locale) {
			/*
			 * The whole background is painted by onPaint.
			 */
			super(parent, style | SWT.NO_BACKGROUND);
			this.locale = locale;

			/*
			 * Precalculate the most essential measurements from the longest
			 * grid cell value, hardcoded as a simple string.
			 */
			Point cellSize = Fonts.getTextExtent("00", getFont());
			// "00" is measured because two digits is the widest day-of-month value.
			cellSize.x += 4; // padding
			cellSize.y += 2; // padding
			/*
			 * Set up the grid of cells.
			 */
			Rectangle clientArea = getClientArea();
			grid = new Grid(clientArea.x, clientArea.y, 8, 7, cellSize.y,
					cellSize.x);
			// The side margin is one cell height. It gives room for the rounded row caps that
			// onPaint draws half a row height beyond the grid.
			grid.marginLeft = grid.marginRight = cellSize.y;
			grid.marginTop = grid.marginBottom = cellSize.x / 2;
			grid.horizontalSpacing = 0;
			grid.verticalSpacing = 2;

			// Horizontal spacing never drops below vertical spacing. With 0 and 2, both end up as
			// 2.
			if (grid.horizontalSpacing < grid.verticalSpacing) {
				grid.horizontalSpacing = grid.verticalSpacing;
			}

			/*
			 * Hook up SWT listeners.
			 */

			WidgetHelper.hook(this, new int[] { SWT.Dispose, SWT.KeyDown,
					SWT.MouseDown, SWT.Paint, SWT.Traverse }, new Listener() {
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

			timer.start();
		}

		public void addSelectionListener(SelectionListener listener) {
			checkWidget();
			if (listener == null)
				SWT.error(SWT.ERROR_NULL_ARGUMENT);
			TypedListener typedListener = new TypedListener(listener);
			addListener(SWT.Selection, typedListener);
			addListener(SWT.DefaultSelection, typedListener);
		}

		/**
		 * Hints are ignored: the preferred size is always the grid plus trim.
		 */
		public Point computeSize(int wHint, int hHint, boolean changed) {
			Point gridSize = grid.getSize();
			Rectangle trim = computeTrim(0, 0, gridSize.x, gridSize.y);
			return new Point(trim.width, trim.height);
		}

		public Calendar getSelection() {
			// A copy is returned, so callers can change it without affecting the pane.
			return (Calendar) selectedDate.clone();
		}

		public void removeSelectionListener(SelectionListener listener) {
			checkWidget();
			if (listener == null)
				SWT.error(SWT.ERROR_NULL_ARGUMENT);
			removeListener(SWT.Selection, listener);
			removeListener(SWT.DefaultSelection, listener);
		}

		public void setSelection(Calendar date) {
			Assert.isLegal(date != null, "Argument \"date\" cannot be null");
			/*
			 * Only the year, month and day of month are compared.
			 */
			if (DateHelper.compare(date, selectedDate, new int[] {
					Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH })) {
				// Same day means no redraw and no Selection event, even if the time of day
				// differs.
				return;
			}
			// A clone is stored, so later changes to the caller's Calendar do not leak in.
			selectedDate = (Calendar) date.clone();
			redraw();
			notifyListeners(SWT.Selection, new Event());
		}

		final void onDispose(Event event) {
			timer.stop();
		}

		final void onKeyDown(Event event) {
			int stateMask = event.stateMask;
			// Alt alone is ignored. Ctrl alone switches to month or year steps, and any other
			// modifier combination acts like none.
			if (stateMask == SWT.ALT) {
				return;
			}
			Calendar date = (Calendar) selectedDate.clone();
			switch (event.keyCode) {
			case SWT.ARROW_RIGHT:
				date.add(stateMask != SWT.CTRL ? Calendar.DAY_OF_MONTH
						: Calendar.MONTH, 1);
				break;
			case SWT.ARROW_LEFT:
				date.add(stateMask != SWT.CTRL ? Calendar.DAY_OF_MONTH
						: Calendar.MONTH, -1);
				break;
			case SWT.ARROW_UP:
				// Calendar.add rolls across month and year boundaries. For example, the 28th plus
				// a week moves into the next month.
				date.add(stateMask != SWT.CTRL ? Calendar.WEEK_OF_MONTH
						: Calendar.YEAR, -1);
				break;
			case SWT.ARROW_DOWN:
				date.add(stateMask != SWT.CTRL ? Calendar.WEEK_OF_MONTH
						: Calendar.YEAR, 1);
				break;
			case SWT.HOME:
				// Home jumps back to today.
				date.setTimeInMillis(currentDate.getTimeInMillis());
				break;
			default:
				return;
			}
			setSelection(date);
		}

		final void onMouseDown(Event event) {
			// Only the primary button selects.
			if (event.button != 1) {
				return;
			}
			forceFocus();
			Calendar temp = (Calendar) selectedDate.clone();
			Point cell = grid.getCellFromPoint(event.x, event.y);
			if (cell != null) {
				// Grid row 2 holds the week of the 1st, whatever its number in the month. Header
				// rows give the weeks before it, so they fall to the today branch below.
				temp.set(Calendar.DAY_OF_MONTH, 1);
				temp.set(Calendar.WEEK_OF_MONTH, temp.get(Calendar.WEEK_OF_MONTH)
						+ cell.y - 2);
				temp.set(Calendar.DAY_OF_WEEK, DateHelper
						.getDayOfWeekFromIndex(temp, cell.x));
				// Days of adjacent months are never drawn. Clicking where they would be selects
				// today instead.
				if (temp.get(Calendar.MONTH) != selectedDate.get(Calendar.MONTH)) {
					/*
					 * Date falls to the previous or next month. We do not allow
					 * its selection.
					 */
					temp = (Calendar) currentDate.clone();
				}
			} else {
				// A click outside any cell selects today.
				temp = (Calendar) currentDate.clone();
			}
			setSelection(temp);
		}

		final void onPaint(Event event) {
			Rectangle clientArea = getClientArea();
			// SWT rejects a zero-sized Image, which happens for example before the first layout.
			if (clientArea.width == 0 || clientArea.height == 0) {
				return;
			}
			// The pane paints off-screen and then copies the image in one step. With
			// NO_BACKGROUND, every pixel must be painted here.
			Image image = new Image(getDisplay(), clientArea.width,
					clientArea.height);
			GC gc = new GC(image);
			gc.setBackground(getBackground());
			gc.fillRectangle(0, 0, clientArea.width, clientArea.height);
			Font font = getFont();
			gc.setFont(Fonts.getBoldFont(getDisplay(), font.getFontData()));
			/*
			 * Paint the header composed of month and year labels and a row of
			 * short weekday names.
			 */
			GraphicsHelper
					.drawText(
							gc,
							DateFormatUtils.format(selectedDate.getTime(),
									"MMMM yyyy", selectedDate.getTimeZone(),
									locale), grid.getRowBounds(0),
							SWT.CENTER);
			String[] shortWeekdays = DateHelper.getShortWeekdays(selectedDate,
					locale);
			for (int i = 0; i < shortWeekdays.length; i++) {
				GraphicsHelper.drawText(gc,
						shortWeekdays[i].substring(0, 1), grid.getCellBounds(1,
								i), SWT.CENTER);
			}

			gc.setFont(font);

			int monthOfYear = selectedDate.get(Calendar.MONTH);
			// The loop below takes seven dates per hasNext check, so the iterator must yield whole
			// weeks.
			Iterator it = DateHelper.iterator(selectedDate, true);

			/*
			 * Now we begin to paint monthly calendar dates one week at a time.
			 * Think of one iteration in this loop as iteration over one row of
			 * the grid.
			 */
			int rowIndex = 1;
			while (it.hasNext()) {

				/*
				 * Highlight the entire grid row representing a day of the
				 * current week of month.
				 */
				gc.setBackground(Colors.getColor(226, 226, 226));
				// Incremented first, so the first week lands on row 2.
				rowIndex++;

				Rectangle bounds = grid.getRowBounds(rowIndex);

				// The cap radius equals the row height. Widening by half the height on each side
				// puts the round ends outside the first and last cells.
				int roundWidth = bounds.height;

				gc.fillRoundRectangle(bounds.x - roundWidth / 2, bounds.y,
						bounds.width + roundWidth, bounds.height, roundWidth,
						roundWidth);

				/*
				 * Now paint individual grid cells within the highlighted grid
				 * row. Note that one row contains seven grid columns (days of
				 * week).
				 */
				for (int dayOfWeek = 0; dayOfWeek < 7; dayOfWeek++) {
					Calendar temp = (Calendar) it.next();
					/*
					 * Show dates in current month only
					 */
					if (temp.get(Calendar.MONTH) == monthOfYear) {
						Rectangle cellBounds = grid.getCellBounds(rowIndex,
								dayOfWeek);
						/*
						 * If this date is a date selected by user, paint its
						 * background highlighted.
						 */
						boolean isSelected = DateHelper.compare(temp,
								selectedDate, new int[] { Calendar.YEAR,
										Calendar.DAY_OF_YEAR });
						/*
						 * If this date corresponds with the actual current
						 * date, outline it in red.
						 */
						boolean isCurrent = DateHelper.compare(temp,
								currentDate, new int[] { Calendar.YEAR,
										Calendar.DAY_OF_YEAR });
						/*
						 * Set up GC for drawing of this grid cell if we are
						 * going to paint the cell as current or selected.
						 */
						Color gcBackground = null;
						Color gcForeground = null;
						if (isSelected || isCurrent) {
							// The GC colors are saved so the next cell starts from the row's
							// colors.
							gcBackground = gc.getBackground();
							gcForeground = gc.getForeground();
							/*
							 * Paint the cell background if this date is
							 * selected by user.
							 */
							if (isSelected) {
								gc.setBackground(Colors.getListSelection());
								gc.fillRoundRectangle(cellBounds.x,
										cellBounds.y, cellBounds.width,
										cellBounds.height, 2, 2);
							}
							/*
							 * Outline the cell in red if this date happens to
							 * be the current date.
							 */
							if (isCurrent) {
								gc.setForeground(Colors.getRed());
								gc.drawRoundRectangle(cellBounds.x,
										cellBounds.y, cellBounds.width,
										cellBounds.height, 2, 2);
							}
							/*
							 * Paint the cell text in the list selection text
							 * color if this date is selected by user; if not
							 * selected revert back to the default foreground
							 * for the text.
							 */
							if (isSelected) {
								gc.setForeground(Colors.getListSelectionText());
							} else {
								// Today, when not selected, keeps the normal text color. Red is
								// used only for its outline.
								gc.setForeground(gcForeground);
							}
						}
						/*
						 * Paint the day-of-month value to this grid cell.
						 */
						GraphicsHelper.drawText(gc, temp
								.get(Calendar.DAY_OF_MONTH)
								+ "", GraphicsHelper.cropRect(cellBounds, 1, 1,
								1, 1), SWT.RIGHT);
						/*
						 * If we set up GC for drawing of this grid cell as
						 * current or selected, restore its default values.
						 */
						if (isSelected || isCurrent) {
							gc.setBackground(gcBackground);
							gc.setForeground(gcForeground);
						}
					}
				}
			}
			event.gc.drawImage(image, clientArea.x, clientArea.y);
			// The GC and image are created on every paint and freed here, after the copy.
			gc.dispose();
			image.dispose();
		}

		final void onTraverse(Event event) {
			// Only Tab leaves the pane. Arrows, Return and the rest stay with onKeyDown.
			switch (event.detail) {
			case SWT.TRAVERSE_TAB_PREVIOUS:
			case SWT.TRAVERSE_TAB_NEXT:
				event.doit = true;
				break;
			default:
				event.doit = false;
			}
		}
	}

	public DateSelector(Composite parent, int style) {
		this(parent, style, Locale.getDefault());
	}

	public DateSelector(Composite parent, int style, Locale locale) {
		super(parent, style);

		setBackground(Colors.getListBackground());

		/*
		 * Hook up SWT listeners.
		 */

		WidgetHelper.hook(this, SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				// Resizing re-runs the manual centering in layout(boolean).
				layout();
			}
		});

		/*
		 * Now create the container composite which contains all the controls
		 * representing the header and date picker pane. Note that we
		 * "manually" implement layout of the container composite.
		 */

		monitorFocus(this);

		container = new Composite(this, SWT.NONE);
		container.setLayout(LayoutHelper.createGridLayout(3, false, 0, 0, 0, 0));

		ToolButton prevMonthButton = new ToolButton(container, SWT.FLAT);

		prevMonthButton.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_CENTER
						| GridData.VERTICAL_ALIGN_CENTER
						| GridData.GRAB_HORIZONTAL));
		prevMonthButton.setImage(UIImages.getImage("previous.png"));
		prevMonthButton.setToolTipText(UIMessages
				.getString("DateSelector.PreviousMonth"));
		WidgetHelper.hook(prevMonthButton, SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Calendar date = getSelection();
				// getSelection returns a copy. Adding a month clamps the day, so Jan 31 becomes
				// Feb 28 or 29.
				date.add(Calendar.MONTH, -1);
				setSelection(date);
			}
		});

		ToolButton currDateButton = new ToolButton(container, SWT.FLAT);
		currDateButton.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_CENTER
						| GridData.VERTICAL_ALIGN_CENTER
						| GridData.GRAB_HORIZONTAL));
		currDateButton.setImage(UIImages.getImage("current.png"));
		currDateButton.setToolTipText(UIMessages
				.getString("DateSelector.CurrentDate"));
		WidgetHelper.hook(currDateButton, SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				setSelection(Calendar.getInstance());
			}
		});

		ToolButton nextMonthButton = new ToolButton(container, SWT.FLAT);
		nextMonthButton.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_CENTER
						| GridData.VERTICAL_ALIGN_CENTER
						| GridData.GRAB_HORIZONTAL));
		nextMonthButton.setImage(UIImages.getImage("next.png"));
		nextMonthButton.setToolTipText(UIMessages
				.getString("DateSelector.NextMonth"));
		WidgetHelper.hook(nextMonthButton, SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Calendar date = getSelection();
				date.add(Calendar.MONTH, 1);
				setSelection(date);
			}
		});

		monitorFocus(prevMonthButton);
		monitorFocus(currDateButton);
		monitorFocus(nextMonthButton);

		monthPane = new MonthPane(container, SWT.NONE, locale);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Spans all three button columns.
		data.horizontalSpan = 3;
		monthPane.setLayoutData(data);
		monthPane.setBackground(getBackground());

		WidgetHelper.hook(monthPane, new int[] { SWT.KeyDown, SWT.KeyUp,
				SWT.MouseDown, SWT.MouseUp, SWT.Selection,
				SWT.DefaultSelection }, new Listener() {
			public void handleEvent(Event event) {
				// DatePicker listens on this composite for KeyDown and MouseUp, which arrive here
				// only through this forwarding.
				notifyListeners(event.type, event);
			}
		});
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	/**
	 * Preferred size is the largest child plus a 2 px margin per side plus trim. An explicit hint
	 * replaces the computed value.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int width = 0;
		int height = 0;
		Control[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			Control control = children[i];
			Point size = control.computeSize(wHint, hHint, changed);
			width = Math.max(size.x, width);
			height = Math.max(size.y, height);
		}
		/*
		 * Ask SWT how much room the decorations need, on top of the given
		 * margins.
		 */
		Rectangle trim = computeTrim(0, 0, width + MARGIN_WIDTH * 2, height
				+ MARGIN_HEIGHT * 2);
		width = trim.width;
		height = trim.height;
		if (wHint != SWT.DEFAULT)
			width = wHint;
		if (hHint != SWT.DEFAULT)
			height = hHint;
		return new Point(width, height);
	}

	public Calendar getSelection() {
		return monthPane.getSelection();
	}

	/**
	 * Example: client width 200 becomes 196 after margins. A 150 wide container then gets x = 2 +
	 * 23 = 25.
	 */
	public void layout(boolean changed) {
		Rectangle bounds = getClientArea();
		bounds.x += MARGIN_WIDTH;
		bounds.y += MARGIN_HEIGHT;
		bounds.width -= MARGIN_WIDTH * 2;
		bounds.height -= MARGIN_HEIGHT * 2;
		/*
		 * Center the container at its preferred size within the bounds; all
		 * other children are hidden.
		 */
		Control[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			Control control = children[i];
			if (control == container) {
				Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT,
						changed);
				if (bounds.width > size.x) {
					bounds.x += (bounds.width - size.x) / 2;
				}
				if (bounds.height > size.y) {
					bounds.y += (bounds.height - size.y) / 2;
				}
				bounds.width = size.x;
				bounds.height = size.y;
				control.setBounds(bounds);
				control.setVisible(true);
			} else {
				// Only the container is shown.
				control.setVisible(false);
			}
		}
	}

	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	public void setSelection(Calendar date) {
		monthPane.setSelection(date);
	}

	private void monitorFocus(Control control) {
		control.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				DisplayHelper.asyncExec(new Runnable() {
					public void run() {
						monthPane.forceFocus();
					}
				});
			}
		});
	}
}
