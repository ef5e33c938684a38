/*
 * Hands out colours for the controls. System colours are looked up on the display on every call.
 * RGB colours are created on first request, kept in one map keyed by RGB value, and returned from
 * that map afterwards. The first creation also registers a disposeExec runnable on the display,
 * which disposes every cached colour and empties the map, so the cache lasts as long as the
 * display.
 */
package net.sf.fenririx.datepicker.resources;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.fenririx.datepicker.util.DisplayHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Colours of the controls: system colours of the display, and RGB colours created once and freed
 * with the display.
 */
public final class Colors
{
    /**
     * Keyed by RGB, which compares by its three values, so RGB objects built on separate calls
     * with equal values find the same Color.
     */
    private static final Map cache = new HashMap();

    /**
     * Returns the colour of the given RGB values, creating it on first use.
     */
    public static Color getColor(int red, 
                                 int green, 
                                 int blue)
    {
        RGB rgb = new RGB(red, green, blue);
        Color color = (Color)cache.get(rgb);
        
        if(color == null) {
            Display display = DisplayHelper.getDisplay();
            
            // The disposer is registered only while the map is empty, so one runnable covers the
            // whole cache instead of one per colour. This check must come before the put below,
            // because after the put the map is no longer empty.
            if(cache.isEmpty()) {
                display.disposeExec(new Runnable() {
                    public void run()
                    {
                        Iterator iter = cache.values().iterator();
                        while(iter.hasNext()) {
                            ((Color)iter.next()).dispose();
                        }
                        cache.clear();
                    }
                });
            }
            
            color = new Color(display, rgb);
            cache.put(rgb, color);
        }
        
        return color;
    }

    
    public static Color getListBackground()
    {
        return getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    }

    
    public static Color getListSelection()
    {
        return getSystemColor(SWT.COLOR_LIST_SELECTION);
    }

    
    public static Color getListSelectionText()
    {
        return getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
    }

    
    public static Color getRed()
    {
        return getSystemColor(SWT.COLOR_RED);
    }

    
    private static Color getSystemColor(int id)
    {
        return DisplayHelper.getDisplay().getSystemColor(id);
    }

    
    private Colors()
    {
        // empty
    }
}
