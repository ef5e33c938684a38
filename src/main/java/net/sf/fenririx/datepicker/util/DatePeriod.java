/*
 * Holds an inclusive span between two Calendar instants and answers containment and overlap
 * questions about it. The constructors clone and order their arguments so the start is never after
 * the end. contains is the basic test that isIntersect builds on. intersect calls isIntersect
 * first to choose between returning null and building the overlap.
 */
package net.sf.fenririx.datepicker.util;

import java.util.Calendar;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public final class DatePeriod
    implements Cloneable
{
    private Calendar endDate;
    private Calendar startDate;
    
    
    public DatePeriod()
    {
        this(Calendar.getInstance());
    }

    
    public DatePeriod(Calendar date)
    {
        this(date, date);
    }

    
    public DatePeriod(Calendar startDate, 
                      Calendar endDate)
    {
        Assert.isLegal(startDate != null, "Argument \"startDate\" cannot be null");
        Assert.isLegal(endDate != null, "Argument \"endDate\" cannot be null");

        // Equal arguments take the else branch, which gives the same result. Cloning stops later
        // changes to the caller's Calendars from altering this period.
        if(startDate.before(endDate)) {
            this.startDate = (Calendar)startDate.clone();
            this.endDate = (Calendar)endDate.clone();
        }
        else {
            this.startDate = (Calendar)endDate.clone();
            this.endDate = (Calendar)startDate.clone();
        }
    }

    
    public Object clone()
    {
        try {
            return super.clone();
        }
        catch(CloneNotSupportedException ex) {
            throw new RuntimeException(ex);   // Shouldn't happen
        }
    }

    
    public boolean contains(Calendar date)
    {
        Assert.isLegal(date != null, "Argument \"date\" cannot be null");
    
        // Both ends are inclusive: for a period from the 1st to the 10th, the 1st and the 10th
        // both return true.
        if((startDate.before(date) || date.equals(startDate)) && 
           (endDate.after(date) || date.equals(endDate))) 
        {
            return true;
        }
        else {
            return false;
        }
    }

    
    public boolean equals(Object obj)
    {
        // Compares the fields by reflection, so two periods are equal when their start and end
        // Calendars are equal; hashCode combines the same two fields.
        return EqualsBuilder.reflectionEquals(this, obj);
    }


    public Calendar getEndDate()
    {
        return endDate;
    }
    

    public Calendar getStartDate()
    {
        return startDate;
    }
    
    
    public int hashCode()
    {
        return new HashCodeBuilder().append(startDate).append(endDate).toHashCode();
    }
    

    public DatePeriod intersect(DatePeriod period)
    {
        Assert.isLegal(period != null, "Argument \"period\" cannot be null");

        Calendar startDate = period.getStartDate();
        Calendar endDate = period.getEndDate();
        
        if(!isIntersect(period)) {
            return null;
        }
        
        // Starts as a copy of the other period, and each bound is replaced by this period's bound
        // when that one is tighter. Example: this period 1st–10th and other 5th–20th keep the 5th
        // as start and take the 10th as end.
        DatePeriod result = new DatePeriod(startDate, endDate);

        if(this.startDate.after(startDate)) {
            result.startDate = (Calendar)this.startDate.clone();
        }
        
        if(this.endDate.before(endDate)) {
            result.endDate = (Calendar)this.endDate.clone();
        }
        
        return result;
    }
    
    
    /**
     * Example: this period 5th–10th and other 1st–20th: neither end of the other lies in this
     * period, so only the third test returns true.
     */
    public boolean isIntersect(DatePeriod period)
    {
        Assert.isLegal(period != null, "Argument \"period\" cannot be null");

        // the other period may also enclose this one entirely
        return contains(period.getStartDate()) || contains(period.getEndDate()) || period.contains(startDate);
    }
    

    public String toString()
    {
        return ToStringBuilder.reflectionToString(this);
    }
}
