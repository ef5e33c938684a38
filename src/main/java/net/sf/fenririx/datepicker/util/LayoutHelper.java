/*
 * Static factories that create SWT FillLayout, GridLayout and RowLayout objects and set their
 * margin, spacing and orientation fields in one call. Each call returns a new layout for the
 * caller to use, and fields that are not passed keep the layout class's defaults. The private
 * constructor stops the class from being instantiated.
 */
package net.sf.fenririx.datepicker.util;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;

/**
 * 布局创建助手类
 */
public final class LayoutHelper
{
    /**
     * Orientation stays at FillLayout's default, horizontal; use the three-argument overload to
     * choose SWT.HORIZONTAL or SWT.VERTICAL.
     */
    public static FillLayout createFillLayout(int marginWidth, int marginHeight) 
    {
        FillLayout result = new FillLayout();
    
        result.marginWidth = marginWidth;
        result.marginHeight = marginHeight;
    
        return result;
    }
    
    
    public static FillLayout createFillLayout(int type, int marginWidth, int marginHeight)
    {
        FillLayout result = new FillLayout();
    
        result.type = type;
        result.marginWidth = marginWidth;
        result.marginHeight = marginHeight;
    
        return result;
    }
    
    
    public static GridLayout createGridLayout(int numColumns, 
                                              boolean makeColumnsEqualWidth, 
                                              int marginWidth, 
                                              int marginHeight,
                                              int horizontalSpacing, 
                                              int verticalSpacing) 
    {
        // numColumns and makeColumnsEqualWidth go to the constructor; the margins and spacings are
        // assigned afterwards.
        GridLayout result = new GridLayout(numColumns, makeColumnsEqualWidth);
        
        result.marginWidth = marginWidth;
        result.marginHeight = marginHeight;
        result.horizontalSpacing = horizontalSpacing;
        result.verticalSpacing = verticalSpacing;
    
        return result;
    }

    
    public static GridLayout createGridLayout(int marginWidth, 
                                              int marginHeight,
                                              int horizontalSpacing, 
                                              int verticalSpacing) 
    {
        // The no-argument GridLayout lays children out in a single column, and its columns are not
        // forced to equal width.
        GridLayout result = new GridLayout();
        
        result.marginWidth = marginWidth;
        result.marginHeight = marginHeight;
        result.horizontalSpacing = horizontalSpacing;
        result.verticalSpacing = verticalSpacing;
    
        return result;
    }
    
    
    public static RowLayout createRowLayout(int type, 
                                            int marginLeft, 
                                            int marginTop, 
                                            int marginRight, 
                                            int marginBottom)
    {
        // type goes to the RowLayout constructor to choose horizontal or vertical flow.
        // marginWidth and marginHeight keep RowLayout's defaults in this overload.
        RowLayout result = new RowLayout(type);
        
        result.marginLeft = marginLeft;
        result.marginTop = marginTop;
        result.marginRight = marginRight;
        result.marginBottom = marginBottom;
        
        return result;
    }

    
    public static RowLayout createRowLayout(int type, 
                                            int marginWidth, 
                                            int marginHeight, 
                                            int marginLeft, 
                                            int marginTop, 
                                            int marginRight, 
                                            int marginBottom)
    {
        RowLayout result = new RowLayout(type);
        
        // Sets the overall margins and the four per-side margins together; use this overload when
        // both kinds are needed.
        result.marginWidth = marginWidth;
        result.marginHeight = marginHeight;
        result.marginLeft = marginLeft;
        result.marginTop = marginTop;
        result.marginRight = marginRight;
        result.marginBottom = marginBottom;
        
        return result;
    }

    
    private LayoutHelper()
    {
        // don't instantiable me
    }
}
