package net.sf.fenririx.datepicker;

import net.sf.fenririx.datepicker.util.Assert;
import net.sf.fenririx.datepicker.util.WidgetHelper;

import org.apache.commons.lang.SystemUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Base class to display a popup when dropdown button is pressed.
 * <br/><br/>
 * <code>BORDER</code> style works on any platform.
 */
public abstract class AbstractCombo extends Composite {
    /**
     * On Mac OS X the border is drawn by the input, not the combo, so only one of the two ever
     * gets SWT.BORDER.
     */
    private static int styleForCombo(int style) {
        if (SystemUtils.IS_OS_MAC_OSX) {
            return style & ~SWT.BORDER;
        }
        return style;
    }

    /**
     * Counterpart of styleForCombo: off Mac OS X the combo keeps the border and the input loses
     * it.
     */
    private static int styleForInput(int style) {
        if (!SystemUtils.IS_OS_MAC_OSX) {
            return style & ~SWT.BORDER;
        }
        return style;
    }

    private Control input;
    private Button arrow;

    private Shell popupShell;
    private Control popup;

    private boolean popupShown;

    // Whether a click on a read-only input may open the popup
    private boolean canShowPopup = true;

    // Whether the popup was just closed by a press on the input, whose MouseUp must not reopen it
    private boolean closedByInputPress;

    protected AbstractCombo(Composite parent, int style) {
        // NO_FOCUS keeps the composite from holding focus itself; focus events are forwarded to
        // the input below.
        super(parent, styleForCombo(style) | SWT.NO_FOCUS);

        // The control handles the following events:
        // SWT.RESIZE: to layout arrow and input
        // SWT.FocusIn, SWT.FocusOut: to pass the focus on to "input"
        WidgetHelper.hook(this, new int[]{SWT.FocusIn, SWT.FocusOut, SWT.Resize}, new Listener() {
            @Override
            public void handleEvent(Event event) {
                switch (event.type) {
                case SWT.Resize:
                    layout();
                    break;

                case SWT.FocusIn:
                case SWT.FocusOut:
                    // Focus arriving at or leaving the composite is pushed back to the input, so
                    // the input is never bypassed.
                    input.forceFocus();
                    break;
                }
            }
        });
    }

    /**
     * Must run before layout, sizing or any setter, since those dereference input and arrow
     * without null checks.
     */
    protected void createContents(Composite parent, int style) {
        input = createInput(this, styleForInput(style));
        Assert.isNotNull(input, "Input must be created");

        // Only a read-only input opens the popup on click; an editable one keeps normal mouse
        // behaviour.
        final boolean readOnly = (style & SWT.READ_ONLY) != 0;

        // The control handles the following events:
        // SWT.MouseDown, SWT.MouseUp, SWT.MouseEnter, SWT.MouseExit: to toggle the popup by clicking a read-only input.
        WidgetHelper.hook(input, new int[]{SWT.MouseDown, SWT.MouseUp, SWT.MouseEnter, SWT.MouseExit}, new Listener() {
            @Override
            public void handleEvent(Event event) {
                switch (event.type) {
                case SWT.MouseDown:
                    // canShowPopup is false here when the popup was closed by a key or a pick
                    // while the pointer stayed on the input; resetting it lets this click open
                    // the popup again.
                    if (readOnly && !canShowPopup && !closedByInputPress) {
                        canShowPopup = true;
                    }
                    // A press that closed the popup keeps the flag false, so its MouseUp toggles
                    // it to true and the popup stays closed.
                    closedByInputPress = false;
                    break;

                case SWT.MouseUp:
                    if (readOnly) {
                        // Toggling means alternate clicks open the popup; the popup opens when the
                        // flag becomes false.
                        canShowPopup = !canShowPopup;
                        if (!canShowPopup) {
                            showPopup();
                        }
                    }
                    break;

                case SWT.MouseEnter:
                    // Entering while the popup is shown blocks the next click from reopening it.
                    canShowPopup = !popupShown;
                    break;

                case SWT.MouseExit:
                    // Leaving the input clears the flag, so a MouseUp without a fresh MouseEnter
                    // needs two toggles before it opens the popup.
                    canShowPopup = false;
                    break;
                }
            }
        });

        // Only FLAT is passed on from the caller's style; the arrow never takes focus from the
        // input.
        arrow = new Button(this, SWT.ARROW | SWT.DOWN | SWT.NO_FOCUS | (style & SWT.FLAT));
        WidgetHelper.hook(arrow, SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                showPopup();
            }
        });

        // Runs last because setFont also sets the input's font and would fail before input exists.
        setFont(parent.getFont());
    }

    public final void addSelectionListener(SelectionListener listener) {
        checkWidget();
        if (listener == null) {
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        }
        TypedListener typedListener = new TypedListener(listener);
        // One TypedListener is registered for both event types, so removeSelectionListener must
        // remove both.
        addListener(SWT.Selection, typedListener);
        addListener(SWT.DefaultSelection, typedListener);
    }

    @Override
    public final Point computeSize(int wHint, int hHint, boolean changed) {
        // wHint, hHint may be SWT.DEFAULT or actual size
        if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
            // Both hints given: the requested size is returned unchanged, without asking the
            // children.
            return new Point(wHint, hHint);
        }

        Point pText = input.computeSize(wHint, hHint, changed);
        // The arrow is sized to the input's height so both line up in one row.
        Point pArrow = arrow.computeSize(wHint, pText.y, changed);
        int width = pText.x + pArrow.x;
        int height = pText.y;
        // computeTrim adds the composite's own border, e.g. the focus border in a subclass.
        Rectangle rect = computeTrim(0, 0, width, height);
        if (wHint != SWT.DEFAULT) {
            rect.width = wHint;
        }
        if (hHint != SWT.DEFAULT) {
            rect.height = hHint;
        }
        return new Point(rect.width, rect.height);
    }

    @Override
    public final void dispose() {
        // The popup shell is a separate top-level Shell, not a child of this composite, so
        // super.dispose() does not dispose it.
        super.dispose();
        input = null;
        arrow = null;
        if (popupShell != null) {
            popupShell.dispose();
            popupShell = null;
        }
        popup = null;
    }

    @Override
    public final void layout(boolean changed) {
        Rectangle rect = getClientArea();
        Point pArrow = arrow.computeSize(SWT.DEFAULT, rect.height, changed);
        // The arrow takes its preferred width at the right edge; the input gets the remaining
        // width, e.g. 120 client width and 18 arrow leaves 102.
        rect.width -= pArrow.x;
        input.setBounds(rect);
        arrow.setBounds(rect.x + rect.width, rect.y, pArrow.x, rect.height);
    }

    public final void removeSelectionListener(SelectionListener listener) {
        checkWidget();
        if (listener == null) {
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        }
        removeListener(SWT.Selection, listener);
        removeListener(SWT.DefaultSelection, listener);
    }

    @Override
    public final void setBackground(Color color) {
        super.setBackground(color);
        input.setBackground(color);

        // The popup exists only while shown, so settings before that are applied when it is
        // created.
        if (popup != null) {
            popup.setBackground(color);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        input.setEnabled(enabled);
        arrow.setEnabled(enabled);
    }

    @Override
    public final void setFont(Font font) {
        super.setFont(font);
        input.setFont(font);
        if (popup != null) {
            popup.setFont(font);
        }
    }

    @Override
    public final void setForeground(Color color) {
        super.setForeground(color);
        input.setForeground(color);
        if (popup != null) {
            popup.setForeground(color);
        }
    }

    @Override
    public final void setToolTipText(String toolTip) {
        super.setToolTipText(toolTip);
        input.setToolTipText(toolTip);
        arrow.setToolTipText(toolTip);
    }

    protected abstract Control createInput(Composite parent, int style);

    protected abstract Control createPopup(Composite parent, int style);

    protected abstract void handlePopupHiding();

    protected abstract void handlePopupShowing();

    protected final void hidePopup() {
        // The subclass is told before the shell is disposed, while the popup can still be read.
        handlePopupHiding();
        if (popupShell != null) {
            popupShell.dispose();
            popupShell = null;
        }

        popupShown = false;
        // Focus returns to the input after the popup shell is gone.
        input.forceFocus();
    }

    protected final void showPopup() {
        // A new shell and popup are built on every show and disposed on hide.
        popupShell = createPopupShell();

        Point thisSize = getSize();
        Point popupSize = popupShell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        int width = popupSize.x;
        int height = popupSize.y;

        Rectangle displayArea = popupShell.getDisplay().getClientArea();
        Point thisOrigin = getParent().toDisplay(getLocation());
        // Place the popup under the combo, aligned to its right edge
        int x = thisOrigin.x + thisSize.x - width;
        int y = thisOrigin.y + thisSize.y;
        // If the popup would run past the bottom of the display it is flipped above; the top is
        // not checked.
        if ((y + height) > (displayArea.y + displayArea.height)) {
            // Popup will appear over the combobox instead of under it
            y = thisOrigin.y - height;
        }
        popupShell.setBounds(x, y, width, height);

        // Runs after positioning but before the shell is visible, so the subclass can fill the
        // popup first.
        handlePopupShowing();

        popupShell.setVisible(true);
        popup.forceFocus();
        popupShown = true;
    }

    private Shell createPopupShell() {
        // NO_FOCUS with ON_TOP keeps the popup above the owner shell.
        Shell popupShell = new Shell(getShell(), SWT.NO_FOCUS | SWT.ON_TOP);
        popupShell.setVisible(false);
        popupShell.setLayout(new FillLayout());
        WidgetHelper.hook(popupShell, new int[]{SWT.Deactivate, SWT.Close}, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Close is vetoed so the popup is disposed through hidePopup rather than by the
                // platform; Deactivate is let through.
                event.doit = event.type != SWT.Close;
                // A press on the input takes the focus from the popup before it reaches the input
                closedByInputPress = getDisplay().getCursorControl() == input;
                hidePopup();
            }
        });

        popup = createPopup(popupShell, getStyle());
        // Runs before the null check, so a null popup fails here with a NullPointerException
        // rather than the assertion message.
        popup.setBackground(getBackground());
        Assert.isNotNull(popup, "Popup must be created");
        WidgetHelper.hook(popup, SWT.KeyDown, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Esc hides only when the modifier state is not exactly ALT.
                if ((event.stateMask != SWT.ALT) && (event.keyCode == SWT.ESC)) {
                    // Esc: hide popup
                    hidePopup();
                }
            }
        });

        popup.setFont(getFont());

        return popupShell;
    }
}
