/*
 * Provides Rectangle arithmetic, aligned text drawing and a smoothing filter for SWT graphics.
 * cropRect and expandRect change the given Rectangle in place and return it, so a caller who needs
 * the original should pass a cloneRect copy. getAntiAliased reads each pixel's neighbourhood from
 * the source ImageData and adds up the weighted colour channels in a PixelHolder. It writes the
 * average into a separate copy of the data.
 */
package net.sf.fenririx.datepicker.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public final class GraphicsHelper
{
    public static Rectangle cloneRect(Rectangle rect)
    {
        Assert.isLegal(rect != null, "Argument \"rect\" cannot be null");
        
        return new Rectangle(rect.x, rect.y, rect.width, rect.height);
    }

    
    public static Rectangle cropRect(Rectangle rect, 
                                     int left, 
                                     int top, 
                                     int right, 
                                     int bottom)
    {
        Assert.isLegal(rect != null, "Argument \"rect\" cannot be null");
        
        // Example: (10,10,100,50) cropped by left 2, top 3, right 4 and bottom 5 becomes
        // (12,13,94,42). Width or height goes negative if the crop is larger than they are.
        rect.x      += left;
        rect.y      += top;
        rect.width  -= left + right;
        rect.height -= top + bottom;
        
        return rect;
    }
    
    
    public static void drawText(GC gc, 
                                String text, 
                                Rectangle drawRect, 
                                int alignment)
    {
        Assert.isLegal(gc != null, "Argument \"gc\" cannot be null");
        Assert.isLegal(text != null, "Argument \"text\" cannot be null");
        Assert.isLegal(drawRect != null, "Argument \"drawRect\" cannot be null");
        
        Point size = gc.textExtent(text);
        int x = drawRect.x;
        int y = drawRect.y;
        
        // RIGHT wins over CENTER horizontally and BOTTOM wins over CENTER vertically. With neither
        // flag the text keeps the left or top edge, and a single CENTER flag centres on both axes.
        // Example: a 100-wide box and 40-wide text give x + 30 when centred and x + 60 when
        // right-aligned.
        if((alignment & SWT.RIGHT) != 0) {
            x += drawRect.width - size.x;
        }
        else if((alignment & SWT.CENTER) != 0) {
            x += (drawRect.width - size.x) / 2;
        }
        
        if((alignment & SWT.BOTTOM) != 0) {
            y += drawRect.height - size.y;
        }
        else if((alignment & SWT.CENTER) != 0) {
            y += (drawRect.height - size.y) / 2;
        }
        
        gc.drawText(text, x, y);
    }

    
    public static Rectangle expandRect(Rectangle rect, 
                                       int left, 
                                       int top, 
                                       int right, 
                                       int bottom)
    {
        Assert.isLegal(rect != null, "Argument \"rect\" cannot be null");
        
        // Works on the same object as the inverse of cropRect: expanding (12,13,94,42) by 2, 3, 4,
        // 5 restores (10,10,100,50).
        rect.x      -= left;
        rect.y      -= top;
        rect.width  += left + right;
        rect.height += top + bottom;
        
        return rect;
    }

    
    // weighted average of each pixel with its direct neighbours
    public static final ImageData getAntiAliased(Image src)
    {
        ImageData data = src.getImageData();
        // Neighbours are always read from the unmodified data while results go to this copy, so
        // pixels already smoothed do not feed into later ones.
        ImageData result = (ImageData)data.clone();   
        PixelHolder holder = new PixelHolder();
       
        for(int x=0; x<data.width; x++) {
            for(int y=0; y<data.height; y++) {
                holder.reset();
               
                // Weights are 5 for the pixel, 1 for each edge neighbour and 0 for diagonals,
                // which add skips. Neighbours off the image are skipped too, so a corner pixel
                // divides by 7, an edge pixel by 8 and an interior pixel by 9.
                holder.add(data, x-1, y-1, 0);
                holder.add(data, x-1, y  , 1);
                holder.add(data, x-1, y+1, 0);
                
                holder.add(data, x  , y-1, 1);
                holder.add(data, x  , y  , 5);
                holder.add(data, x  , y+1, 1);
                
                holder.add(data, x+1, y-1, 0);
                holder.add(data, x+1, y  , 1);
                holder.add(data, x+1, y+1, 0);
               
                result.setPixel(x, y, holder.getAvgPixel(data));
            }
        }
       
        return result;
    }

    
    //-------------------------------------------------- 
    // Private
    //-------------------------------------------------- 
    private GraphicsHelper()
    {
        // don't instantiable me
    }

    //-------------------------------------------------- 
    // Inner Class
    //-------------------------------------------------- 

    private static class PixelHolder
    {
        /**
         * Adds one pixel's channels times weight. Positions outside the image are ignored rather
         * than clamped.
         */
        public void add(ImageData data,int x, int y, int weight)
        {    
             if(x<0 || x>=data.width || y<0 || y>=data.height) return;
            
             if(weight==0) return;
            
             int redMask    = data.palette.redMask;
             int greenMask  = data.palette.greenMask;
             int blueMask   = data.palette.blueMask;
            
             int pixel = data.getPixel(x, y);
            
             // Each channel is masked and then moved down by the size of the palette shift, so it
             // sums as a plain value. getAvgPixel shifts the averages back by the same amounts.
             this.red    += ((pixel&redMask)   >>> Math.abs(data.palette.redShift)) * weight;
             this.green  += ((pixel&greenMask) >>> Math.abs(data.palette.greenShift)) * weight;
             this.blue   += ((pixel&blueMask)  >>> Math.abs(data.palette.blueShift)) * weight;
            
             this.count += weight;
        }
       
        public int getAvgBlue()
        {
            // Integer division truncates. count must be positive, which getAntiAliased ensures
            // because the centre pixel always adds weight 5.
            return this.blue/this.count;
        }
       
        public int getAvgGreen()
        {
            return this.green/this.count;
        }
        
        public int getAvgPixel(ImageData data)
        {
            return (this.getAvgRed()<<Math.abs(data.palette.redShift))
                 | (this.getAvgGreen()<<Math.abs(data.palette.greenShift)) 
                 | (this.getAvgBlue()<<Math.abs(data.palette.blueShift));
        }

        
        public int getAvgRed()
        {
            return this.red/this.count;
        }
       
        /**
         * Must be called before each pixel, because one holder is reused for the whole loop.
         */
        public void reset()
        {
            this.count  = 0;
            this.red    = 0;
            this.green  = 0;
            this.blue   = 0;
        }

        public int red;
        public int green;
        public int blue;
        public int count = 0;
    }
}
