/*
 * Checks the helpers: Grid geometry and hit testing, DisplayHelper's ways of running code on the
 * display thread and rethrowing failures, a Timer that runs once and can be restarted,
 * GraphicsHelper's rectangle changes, text alignment and anti-aliasing, and the layouts
 * LayoutHelper builds. The drawing checks paint into off-screen images and read the pixels back.
 */
package net.sf.fenririx.datepicker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.sf.fenririx.datepicker.SwtTestCase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.junit.Test;

public class HelpersTest extends SwtTestCase {

	/** 3 rows of 20 and 4 columns of 30 at (10, 20), margins 5, spacing 4 across and 2 down. */
	private static Grid createGrid() {
		// Arguments read as x, y, rows, columns, cell height and cell width, matching the numbers
		// the tests below derive.
		Grid grid = new Grid(10, 20, 3, 4, 20, 30);
		grid.marginLeft = grid.marginTop = grid.marginRight = grid.marginBottom = 5;
		grid.horizontalSpacing = 4;
		grid.verticalSpacing = 2;
		return grid;
	}

	@Test
	public void gridGivesTheBoundsOfCellsRowsAndColumns() {
		Grid grid = createGrid();
		// Cells are addressed (row, column): column 2 starts at 10 + 5 + 2 * (30 + 4) = 83 and row
		// 1 at 20 + 5 + (20 + 2) = 47.
		assertEquals(new Rectangle(83, 47, 30, 20), grid.getCellBounds(1, 2));
		// A row spans all 4 columns and 3 spacings, 4 * 30 + 3 * 4 = 132 wide, and row 2 starts at
		// 25 + 2 * 22 = 69.
		assertEquals(new Rectangle(15, 69, 132, 20), grid.getRowBounds(2));
		// A column spans 3 rows and 2 spacings: 3 * 20 + 2 * 2 = 64 high.
		assertEquals(new Rectangle(49, 25, 30, 64), grid.getColumnBounds(1));
		// The size adds both margins to the content: 132 + 10 by 64 + 10.
		assertEquals(new Point(142, 74), grid.getSize());
		// Column and row locations start where their bounds do, inside the margins.
		assertEquals(new Point(49, 25), grid.getColumnLocation(1));
		assertEquals(new Point(15, 69), grid.getRowLocation(2));
		try {
			// Row 3 is past the last of the 3 rows, so the lookup throws.
			grid.getCellBounds(3, 0);
			fail();
		} catch (IndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void gridFindsTheCellRowAndColumnAtAPoint() {
		Grid grid = createGrid();
		// Cells answer (column, row).
		assertEquals(new Point(2, 1), grid.getCellFromPoint(84, 48));
		// In the spacing between columns 0 and 1, or in the margin, there is no cell.
		assertNull(grid.getCellFromPoint(47, 30));
		assertNull(grid.getCellFromPoint(12, 30));
		// Row and column lookups count the spacing with the cell before it.
		assertEquals(0, grid.getColumnIndexFromPoint(47, 30));
		// y 46 is in the gap after row 0, which spans 25 to 44, while 48 is inside row 1, which
		// starts at 47.
		assertEquals(0, grid.getRowIndexFromPoint(20, 46));
		assertEquals(1, grid.getRowIndexFromPoint(20, 48));
		// Points in the left or top margin, before 15 across or 25 down, give -1.
		assertEquals(-1, grid.getColumnIndexFromPoint(12, 30));
		assertEquals(-1, grid.getRowIndexFromPoint(20, 22));
	}

	@Test
	public void displayHelperRunsCodeOnTheDisplayThread() throws Exception {
		// syncExec hands back the runnable's result.
		assertEquals("result", DisplayHelper.syncExec(new IRunnableWithResult() {
			public Object run() {
				return "result";
			}
		}));

		final Exception failure = new Exception("failed");
		IRunnable failing = new IRunnable() {
			public void run() throws Exception {
				throw failure;
			}
		};
		try {
			DisplayHelper.syncExec(failing);
			fail();
		} catch (Exception ex) {
			// The very exception the runnable threw comes out of syncExec and busyWhile, not a
			// wrapper.
			assertSame(failure, ex);
		}
		try {
			DisplayHelper.busyWhile(failing);
			fail();
		} catch (Exception ex) {
			assertSame(failure, ex);
		}

		final Thread[] ranOn = new Thread[2];
		DisplayHelper.asyncExec(new Runnable() {
			public void run() {
				ranOn[0] = Thread.currentThread();
			}
		});
		// asyncExec only queues the runnable, so it has not run yet when the call returns.
		assertNull(ranOn[0]);
		Thread other = new Thread() {
			public void run() {
				DisplayHelper.invokeInMain(new Runnable() {
					public void run() {
						ranOn[1] = Thread.currentThread();
					}
				});
			}
		};
		other.start();
		// join can return only because invokeInMain does not wait for the runnable; if it did,
		// neither thread could go on, as the display thread is blocked here and cannot run it.
		other.join();
		assertNull(ranOn[1]);
		pump(100);
		assertSame(display.getThread(), ranOn[0]);
		assertSame(display.getThread(), ranOn[1]);
	}

	@Test
	public void aTimerThatRunsOnceCanBeStartedAgain() throws InterruptedException {
		final int[] runs = new int[1];
		Timer timer = new Timer(10, new Runnable() {
			public void run() {
				runs[0]++;
			}
		});
		// Without repeats the timer fires once per start and then reports not running; the second
		// start shows it can be reused.
		timer.setRepeats(false);
		timer.start();
		pump(100);
		assertEquals(1, runs[0]);
		assertFalse(timer.isRunning());

		timer.start();
		pump(100);
		assertEquals(2, runs[0]);
	}

	@Test
	public void graphicsHelperAlignsTextAndChangesRectangles() {
		Rectangle rect = new Rectangle(0, 0, 100, 50);
		// cropRect shrinks the given rectangle in place and returns it: 5 off each side of 100 by
		// 50 leaves (5, 5, 90, 40).
		assertSame(rect, GraphicsHelper.cropRect(rect, 5, 5, 5, 5));
		assertEquals(new Rectangle(5, 5, 90, 40), rect);
		// Growing (5, 5, 90, 40) by 2 on each side gives (3, 3, 94, 44).
		assertEquals(new Rectangle(3, 3, 94, 44), GraphicsHelper.expandRect(rect, 2, 2, 2, 2));
		Rectangle copy = GraphicsHelper.cloneRect(rect);
		assertNotSame(rect, copy);
		assertEquals(rect, copy);

		int[] left = inkColumns(SWT.NONE);
		int[] centre = inkColumns(SWT.CENTER);
		int[] right = inkColumns(SWT.RIGHT);
		// In a 100 wide area a single W sits near x 0 when left aligned, around x 50 when centred
		// and near x 99 when right aligned.
		assertTrue(left[0] < 5);
		assertTrue(centre[0] > 40 && centre[1] < 60);
		assertTrue(right[1] > 95);
	}

	/** Draws "W" in a 100 wide white image and returns the first and last columns with ink. */
	private int[] inkColumns(int alignment) {
		Image image = new Image(display, 100, 20);
		GC gc = new GC(image);
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(0, 0, 100, 20);
		GraphicsHelper.drawText(gc, "W", new Rectangle(0, 0, 100, 20), alignment);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		// Both entries stay -1 if no pixel darker than mid grey is found.
		int[] columns = { -1, -1 };
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 20; y++) {
				// Mapping the pixel through the palette works for indexed and direct images alike;
				// red below 128 counts as ink on the white background.
				if (data.palette.getRGB(data.getPixel(x, y)).red < 128) {
					// Only the first dark column is kept here, while the next line keeps moving to
					// the latest one.
					columns[0] = columns[0] < 0 ? x : columns[0];
					columns[1] = x;
				}
			}
		}
		return columns;
	}

	@Test
	public void antiAliasingBlendsEachPixelWithItsDirectNeighbours() {
		Image image = new Image(display, 5, 5);
		GC gc = new GC(image);
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(0, 0, 5, 5);
		gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		gc.drawPoint(2, 2);
		gc.dispose();

		// A lone black point at (2, 2) gets 4 * 255 / 9 = 113, as only its four white neighbours
		// add light. Its neighbour (3, 2) has one black pixel among its 9 weights, so 8 * 255 / 9
		// = 226. The diagonal (3, 3) touches no black pixel and stays 255.
		ImageData data = GraphicsHelper.getAntiAliased(image);
		image.dispose();

		// Weights: 5 for the pixel, 1 for each of its four direct neighbours.
		assertEquals(255 * 4 / 9, data.palette.getRGB(data.getPixel(2, 2)).red);
		assertEquals(255 * 8 / 9, data.palette.getRGB(data.getPixel(3, 2)).red);
		assertEquals(255, data.palette.getRGB(data.getPixel(3, 3)).red);
	}

	@Test
	public void layoutHelperSetsMarginsAndSpacing() {
		// Arguments map in order to numColumns, makeColumnsEqualWidth, marginWidth, marginHeight,
		// horizontalSpacing and verticalSpacing.
		GridLayout grid = LayoutHelper.createGridLayout(3, false, 20, 10, 5, 4);
		assertEquals(3, grid.numColumns);
		assertFalse(grid.makeColumnsEqualWidth);
		assertEquals(20, grid.marginWidth);
		assertEquals(10, grid.marginHeight);
		assertEquals(5, grid.horizontalSpacing);
		assertEquals(4, grid.verticalSpacing);

		// Only the type and four of the six numbers are checked: the first three set marginWidth,
		// marginHeight and marginLeft, and the last sets marginBottom.
		RowLayout row = LayoutHelper.createRowLayout(SWT.VERTICAL, 1, 2, 3, 4, 5, 6);
		assertEquals(SWT.VERTICAL, row.type);
		assertEquals(1, row.marginWidth);
		assertEquals(2, row.marginHeight);
		assertEquals(3, row.marginLeft);
		assertEquals(6, row.marginBottom);
	}
}
