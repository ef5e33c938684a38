/*
 * Reserves a border of focusBorderWidth pixels on each side of the content and, while showFocus is
 * set, paints a focus rectangle there. getClientArea shrinks the area by that border and
 * computeTrim grows it back, so layout and size computation agree. setShowFocus redraws, and the
 * paint listener then calls paintWidget.
 */
package net.sf.fenririx.datepicker;

import org.apache.commons.lang.SystemUtils;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Draws a focus border around its content when showFocus is set.
 */
public class CFocusableComposite extends StackComposite {
    private static final int focusBorderWidth = SystemUtils.IS_OS_MAC ? 3 : 1;

    private boolean showFocus;

    public CFocusableComposite(Composite parent, int style) {
        super(parent, style);

        showFocus = false;

        addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                paintWidget(e);
            }
        });
    }

    @Override
    public Rectangle computeTrim(int x, int y, int width, int height) {
        Rectangle rect = super.computeTrim(x, y, width, height);
        // Grows the trim by the border on each side to undo the getClientArea inset; with border
        // 1, width 100 becomes 102.
        rect.x -= focusBorderWidth;
        rect.y -= focusBorderWidth;
        rect.width += focusBorderWidth * 2;
        rect.height += focusBorderWidth * 2;
        return rect;
    }

    public boolean isShowFocus() {
        return showFocus;
    }

    public void setShowFocus(boolean value) {
        showFocus = value;
        redraw();
    }

    protected void paintWidget(PaintEvent e) {
        if (showFocus) {
            GC gc = e.gc;
            int offset;
            Rectangle bounds;
            // On Mac OS X the rectangle is inset from the full bounds. Elsewhere the negative
            // offset pushes it out from the client area into the border: client x=1, width 98
            // gives x=0, width 100.
            if (SystemUtils.IS_OS_MAC_OSX) {
                offset = focusBorderWidth;
                bounds = getBounds();
                // getBounds is in parent coordinates, so zeroing x and y makes it relative to this
                // control for painting.
                bounds.x = bounds.y = 0;
            } else {
                offset = -focusBorderWidth;
                bounds = getClientArea();
            }
            gc.drawFocus(bounds.x + offset, bounds.y + offset, bounds.width - offset * 2, bounds.height - offset * 2);
        }
    }

    @Override
    public Rectangle getClientArea() {
        Rectangle rect = super.getClientArea();
        rect.x += focusBorderWidth;
        rect.y += focusBorderWidth;
        rect.width -= (focusBorderWidth * 2);
        rect.height -= (focusBorderWidth * 2);
        return rect;
    }
}
