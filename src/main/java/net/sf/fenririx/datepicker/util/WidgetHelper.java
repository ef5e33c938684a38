/*
 * Adds one listener for one or several SWT event types after checking the widget and the listener,
 * and tells whether a control can still be used.
 */
package net.sf.fenririx.datepicker.util;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

public final class WidgetHelper
{
    public static void hook(Widget widget, 
                            int eventType, 
                            Listener listener)
    {
        Assert.isLegal(widget != null, "Argument \"widget\" cannot be null");
        Assert.isLegal(listener != null, "Argument \"listener\" cannot be null");

        widget.addListener(eventType, listener);
    }

    
    public static void hook(Widget widget, 
                            int[] eventTypes, 
                            Listener listener)
    {
        Assert.isLegal(eventTypes != null, "Argument \"eventTypes\" cannot be null");

        // Each type goes through the single-type hook, so the widget and listener checks repeat
        // for every type, and an empty array adds nothing.
        for(int i=0; i<eventTypes.length; i++) {
            hook(widget, eventTypes[i], listener);
        }
    }

    
    /**
     * True for a control that exists and is not disposed.
     */
    public static boolean isVisualized(Control control)
    {
        // The null test comes first so that isDisposed is never called on a missing control.
        return control != null && !control.isDisposed();
    }

    
    private WidgetHelper()
    {
        // empty
    }
}
