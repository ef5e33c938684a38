/*
 * Computes pixel geometry for a uniform grid of equal cells placed at (x, y), with margins around
 * the cells and spacing between them, and maps points back to cells. All state lives in public
 * fields and nothing is cached, so each getter recomputes from the current values. The private
 * getRowWidth and getColumnHeight give the extent of the cells without margins, and the bounds,
 * location and hit-test methods build on them. Methods that take indexes take the row before the
 * column, while every Point uses x for the column and y for the row.
 */
package net.sf.fenririx.datepicker.util;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * 网格布局类，便于采用网格布局的Composite定位处理
 */
public final class Grid
{
    public int x;
    public int y;
    public int rowCount;
    public int columnCount;
    
    public int rowSize;   // 行高
    public int columnSize;// 列宽
    
    public int marginTop;   // 顶边距
    public int marginLeft;  // 左边距
    public int marginRight; // 右边距
    public int marginBottom; // 底边距
    
    public int verticalSpacing;
    public int horizontalSpacing;
    
    
    /**
     * Margins and spacings stay 0 until their public fields are assigned.
     */
    public Grid(int x, 
                int y, 
                int rowCount, 
                int columnCount, 
                int rowSize, 
                int columnSize)
    {
        this.x = x;
        this.y = y;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.rowSize = rowSize;
        this.columnSize = columnSize;
    }

    
    /**
     * dimension is (columns, rows) and cellSize is (width, height); margins and spacing start at
     * 0.
     */
    public Grid(Point location, 
                Point dimension, 
                Point cellSize)
    {
        setLocation(location);
        setDimension(dimension);
        setCellSize(cellSize);
    }

    
    public Rectangle getBounds()
    {
        return new Rectangle(this.x, this.y, getWidth(), getHeight());
    }

    
    /**
     * Throws IndexOutOfBoundsException for an index outside [0, count). The rectangle is exactly
     * columnSize by rowSize and leaves out the spacing after the cell.
     */
    public Rectangle getCellBounds(int rowIndex, int columnIndex)
    {
        checkRowIndex(rowIndex);
        checkColumnIndex(columnIndex);
        
        return new Rectangle(getColumnLeft(columnIndex), 
                             getRowTop(rowIndex), 
                             this.columnSize, 
                             this.rowSize);
    }
    
    
    public Point getCellFromPoint(Point point)
    {
        Assert.isLegal(point != null, "Argument \"point\" cannot be null");

        return getCellFromPoint(point.x, point.y);
    }
    
    
    public Point getCellFromPoint(int x, int y)
    {
        // 横向索引范围检查
        int offset = x - (this.x + this.marginLeft);
        
        // The far edge is exclusive: a point exactly on it lies past the last cell.
        if(offset < 0 || offset >= getRowWidth()) {
            return null;   // 左边空白和行内边距
        }

        // 纵向索引范围检查
        offset = y - (this.y + this.marginTop);
        
        if(offset < 0 || offset >= getColumnHeight()) {
            return null;// 顶边空白和列内边距
        }
        
        // 计算横向索引
        int offsetX = x - this.marginLeft - this.x;
        // After both range checks the offset is not negative, so the modulo gives the position
        // within one cell-plus-gap stride. Example with marginLeft 0, columnSize 20 and
        // horizontalSpacing 5: offset 30 gives remainder 5 and column 1, while offset 47 gives
        // remainder 22, inside the gap, so null.
        int remainderH = offsetX % (this.columnSize + this.horizontalSpacing);

        if(remainderH > this.columnSize) {
            return null;   // 列间空白
        }
        
        // 计算纵向索引
        int offsetY = y - this.marginTop - this.y;
        int remainderV = offsetY % (this.rowSize + this.verticalSpacing);
        
        if(remainderV > this.rowSize) {
            return null;   // 行间空白
        }

        // Returns (column, row), the reverse of the order getCellBounds takes its arguments in.
        return new Point(offsetX / (this.columnSize + this.horizontalSpacing), 
                         offsetY / (this.rowSize + this.verticalSpacing));
    }
    
    
    public Point getCellLocation(int rowIndex, int columnIndex)
    {
        checkRowIndex(rowIndex);
        checkColumnIndex(columnIndex);
        
        return new Point(getColumnLeft(columnIndex), getRowTop(rowIndex));
    }

    
    public Point getCellSize()
    {
        return new Point(this.columnSize, this.rowSize);
    }
    
    
    /**
     * Spans all rows from the top cell edge and leaves out the margins.
     */
    public Rectangle getColumnBounds(int columnIndex)
    {
        checkColumnIndex(columnIndex);
        
        return new Rectangle(getColumnLeft(columnIndex), 
                             getColumnTop(), 
                             this.columnSize, 
                             getColumnHeight());
    }

    
    /**
     * Unlike getCellFromPoint, this does not reject points in the spacing between columns; they
     * count as the column to their left, so offset 47 with stride 25 gives 1. The point must still
     * lie in the cell area on both axes, or -1 is returned.
     */
    public int getColumnIndexFromPoint(int x, int y)
    {
        // 纵向范围检查
        int offset = y - (this.y + this.marginTop);
        
        if(offset < 0 || offset >= getColumnHeight()) {
            return -1;  // 上边空白和行内边距
        }

        // 横向范围检查
        offset = x - (this.x + this.marginLeft);
        
        if(offset < 0 || offset >= getRowWidth()) {
            return -1;  // 左边空白和列内边距
        }

        return offset / (this.columnSize + this.horizontalSpacing);
    }

    
    public Point getColumnLocation(int columnIndex)
    {
        checkColumnIndex(columnIndex);
        
        return new Point(getColumnLeft(columnIndex), getColumnTop());
    }
    

    public Point getDimension()
    {
        return new Point(columnCount, rowCount);
    }

    
    /**
     * Total height including the top and bottom margins; getWidth does the same horizontally.
     */
    public int getHeight()
    {
        return this.marginTop + getColumnHeight() + this.marginBottom;
    }

    
    public Point getLocation()
    {
        return new Point(this.x, this.y);
    }

    
    /**
     * Spans all columns from the left cell edge and leaves out the margins.
     */
    public Rectangle getRowBounds(int rowIndex)
    {
        checkRowIndex(rowIndex);
        
        return new Rectangle(getRowLeft(), 
                             getRowTop(rowIndex), 
                             getRowWidth(), 
                             this.rowSize);
    }

    
    /**
     * Works like getColumnIndexFromPoint for rows: vertical gaps map to the row above, and -1
     * means outside the cell area.
     */
    public int getRowIndexFromPoint(int x, int y)
    {
        // 横向范围检查
        int offset = x - (this.x + this.marginLeft);
        
        if(offset < 0 || offset >= getRowWidth()) {
            return -1;   // 左边空白和行内边距
        }

        // 纵向范围检查
        offset = y - (this.y + this.marginTop);
        
        if(offset < 0 || offset >= getColumnHeight()) {
            return -1;// 顶边空白和列内边距
        }

        return offset / (this.rowSize + this.verticalSpacing);
    }
    
    
    public Point getRowLocation(int rowIndex)
    {
        checkRowIndex(rowIndex);
        
        return new Point(getRowLeft(), getRowTop(rowIndex));
    }

    
    public Point getSize()
    {
        return new Point(getWidth(), getHeight());
    }

    
    public int getWidth()
    {
        return this.marginLeft + getRowWidth() + this.marginRight;
    }
    
    
    public void setCellSize(Point size)
    {
        Assert.isLegal(size != null, "Argument \"size\" cannot be null");

        this.columnSize = size.x;
        this.rowSize = size.y;
    }
    
    
    public void setDimension(Point dimension)
    {
        Assert.isLegal(dimension != null, "Argument \"dimension\" cannot be null");

        this.columnCount = dimension.x;
        this.rowCount = dimension.y;
    }
    
    
    public void setLocation(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    
    public void setLocation(Point location)
    {
        setLocation(location.x, location.y);
    }

    
    /**
     * The exception message reports the bad index and the current count.
     */
    private void checkColumnIndex(int columnIndex)
    {
        if(columnIndex < 0 || columnIndex >= this.columnCount) {
            throw new IndexOutOfBoundsException(
                new StringBuffer().append("columnIndex=").append(columnIndex).append(", ")
                                  .append("columnCount=").append(this.columnCount).toString());
        }
    }
    

    private void checkRowIndex(int rowIndex)
    {
        if(rowIndex < 0 || rowIndex >= this.rowCount) {
            throw new IndexOutOfBoundsException(
                new StringBuffer().append("rowIndex=").append(rowIndex).append(", ")
                                  .append("rowCount=").append(this.rowCount).toString());
        }
    }
    

    private int getColumnHeight()
    {
        if(this.rowCount == 0) {
            return 0;
        }
        
        // Spacing sits only between rows, so one spacing is subtracted: 3 rows of 20 with spacing
        // 5 give 25*3-5 = 70. The zero check keeps an empty grid at 0 instead of minus the
        // spacing.
        return (this.rowSize + this.verticalSpacing) * this.rowCount - this.verticalSpacing;
    }

    
    private int getColumnLeft(int columnIndex)
    {
        return this.x + this.marginLeft + (this.columnSize + this.horizontalSpacing) * columnIndex;
    }

    
    private int getColumnTop()
    {
        return this.y + this.marginTop;
    }
    
       
    private int getRowLeft()
    {
        return this.x + this.marginLeft;
    }

    
    private int getRowTop(int rowIndex)
    {
        return this.y + this.marginTop + (this.rowSize + this.verticalSpacing) * rowIndex;
    }

    
    private int getRowWidth()
    {
        if(this.columnCount == 0) {
            return 0;
        }
        
        // Works like getColumnHeight for columns: 4 columns of 20 with spacing 5 give 95.
        return (this.columnSize + this.horizontalSpacing) * this.columnCount - this.horizontalSpacing;
    }
}
