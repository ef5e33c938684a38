/*
 * Checks three widgets of the date picker on the shared test shell. A ToolButton's first child is
 * a ToolBar with one ToolItem, which receives the button's image, disabled image, text, tool tip,
 * style bits, selection and enabled state, and whose selection events reach the button's
 * listeners. A StackComposite keeps only its top control visible and enabled and fills its client
 * area with it. A CFocusableComposite insets its content by one pixel and paints a border only
 * while focus showing is on.
 */
package net.sf.fenririx.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.Test;

public class WidgetsTest extends SwtTestCase {

	@Test
	public void toolButtonShowsItsItemAndForwardsSelection() {
		ToolButton button = new ToolButton(shell, SWT.FLAT | SWT.CHECK);
		Image image = UIImages.getImage("next.png");
		Image disabledImage = UIImages.getImage("cancel_off.png");
		button.setImage(image);
		button.setDisabledImage(disabledImage);
		button.setText("Next");
		button.setToolTipText("Next month");
		// A one-element array lets the anonymous listener count calls, since a local variable it
		// captures must be final.
		final int[] selections = new int[1];
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selections[0]++;
			}
		});

		// The cast fails with ClassCastException if the button's first child is not a ToolBar.
		ToolBar toolBar = (ToolBar) button.getChildren()[0];
		ToolItem item = toolBar.getItem(0);
		assertSame(image, item.getImage());
		assertSame(disabledImage, item.getDisabledImage());
		assertEquals("Next", item.getText());
		assertEquals("Next month", item.getToolTipText());
		assertTrue((item.getStyle() & SWT.CHECK) != 0);

		button.setSelection(true);
		assertTrue(item.getSelection());
		// Firing Selection on the item acts like a click on it; a count of 1 shows the button
		// passed the event on exactly once.
		item.notifyListeners(SWT.Selection, new Event());
		assertEquals(1, selections[0]);
		button.setEnabled(false);
		assertFalse(item.getEnabled());
	}

	@Test
	public void stackShowsOnlyItsTopControl() {
		StackComposite stack = new StackComposite(shell, SWT.NONE);
		Label first = new Label(stack, SWT.NONE);
		Label second = new Label(stack, SWT.NONE);
		// Sizing the stack first gives it a non-empty client area, so the bounds check below means
		// something.
		stack.setSize(120, 40);

		stack.setTopControl(first);
		assertTrue(first.getVisible() && first.getEnabled());
		assertFalse(second.getVisible() || second.getEnabled());
		assertEquals(stack.getClientArea(), first.getBounds());

		stack.setTopControl(second);
		assertTrue(second.getVisible() && second.getEnabled());
		assertFalse(first.getVisible() || first.getEnabled());

		// Disabling the stack also leaves its current top control disabled.
		stack.setEnabled(false);
		assertFalse(second.getEnabled());
	}

	@Test
	public void focusableCompositeReservesAndDrawsAFocusBorder() {
		CFocusableComposite composite = new CFocusableComposite(shell, SWT.NONE);
		Label content = new Label(composite, SWT.NONE);
		composite.setSize(40, 30);
		composite.setTopControl(content);

		// A 40 by 30 composite minus one pixel on every side gives content at (1, 1), 38 wide and
		// 28 high.
		assertEquals(new Rectangle(1, 1, 38, 28), content.getBounds());
		Rectangle trim = composite.computeTrim(0, 0, 10, 10);
		// The trim adds that same pixel per side the other way: a 10 by 10 client grows to 12 by
		// 12 starting at (-1, -1).
		assertEquals(new Rectangle(-1, -1, 12, 12), trim);

		assertFalse(paintsBorder(composite));
		composite.setShowFocus(true);
		assertTrue(paintsBorder(composite));
	}

	/** Paints the composite on white and tells whether any pixel changed. */
	private boolean paintsBorder(CFocusableComposite composite) {
		Image image = new Image(display, 40, 30);
		GC gc = new GC(image);
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(0, 0, 40, 30);
		Event event = new Event();
		event.gc = gc;
		event.width = 40;
		event.height = 30;
		// The Paint event carries the image's GC, so the composite's paint listeners draw into the
		// image instead of on screen.
		composite.notifyListeners(SWT.Paint, event);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		// The centre (20, 15) lies inside the content, away from any one-pixel border, so its raw
		// value serves as white in the image's own pixel format without going through the palette.
		int white = data.getPixel(20, 15);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				if (data.getPixel(x, y) != white) {
					return true;
				}
			}
		}
		return false;
	}
}
