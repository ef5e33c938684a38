package net.sf.fenririx.datepicker.resources;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.fenririx.datepicker.util.Assert;
import net.sf.fenririx.datepicker.util.DisplayHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Fonts of the controls: bold forms created once and freed with the display, and text
 * measurement.
 */
public final class Fonts
{
    private static final Map boldFonts = new HashMap();

    /**
     * Returns the bold form of the font described by fontData, creating it on first use.
     */
    public static Font getBoldFont(Display display, 
                                   FontData[] fontData)
    {
        Assert.isLegal(display != null, "Argument \"display\" cannot be null");
        Assert.isLegal(fontData != null, "Argument \"fontData\" cannot be null");

        final List key = Arrays.asList(fontData);
        Font font = (Font)boldFonts.get(key);
        
        if(font == null) {
            FontData[] boldData = new FontData[fontData.length];
            for(int i=0; i<fontData.length; i++) {
                boldData[i] = new FontData(fontData[i].getName(), fontData[i].getHeight(), 
                                           fontData[i].getStyle() | SWT.BOLD);
            }
            
            final Font boldFont = new Font(display, boldData);
            boldFonts.put(key, boldFont);
            display.disposeExec(new Runnable() {
                public void run()
                {
                    boldFonts.remove(key);
                    boldFont.dispose();
                }
            });
            font = boldFont;
        }
        
        return font;
    }

    
    /**
     * Returns the width and height of the text drawn in the given font.
     */
    public static Point getTextExtent(String text, 
                                      Font font)
    {
        Assert.isLegal(text != null, "Argument \"text\" cannot be null");

        // A GC needs a drawable; a one-pixel image serves.
        Image image = new Image(DisplayHelper.getDisplay(), 1, 1);
        GC gc = new GC(image);
        try {
            gc.setFont(font);
            return gc.textExtent(text);
        }
        finally {
            gc.dispose();
            image.dispose();
        }
    }

    
    private Fonts()
    {
        // empty
    }
}
