/*
 * Orders TimeZone objects by their UTC offset at a single instant, and breaks ties by comparing
 * IDs with the default locale's Collator.
 */
package net.sf.fenririx.datepicker.util;

import java.text.Collator;
import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

public final class TimeZoneComparator
    implements Comparator
{
    public int compare(Object o1, 
                       Object o2)
    {
        TimeZone z1 = (TimeZone)o1;
        TimeZone z2 = (TimeZone)o2;

        // The static calendar fixes that instant when the class loads, so daylight-saving zones
        // are ranked by the offset in force then; every comparator instance shares it.
        long time = calendar.getTimeInMillis();
        
        int offset1 = z1.getOffset(time);
        int offset2 = z2.getOffset(time);
        
        // Equal offsets fall back to comparing the collated IDs, so zones with the same offset
        // still get a fixed order.
        if(z1.equals(z2) || (offset1 == offset2)) {
            return collator.compare(z1.getID(), z2.getID());
        }
        else {
            return offset1 < offset2 ? -1 : 1;
        }
    }

    
    //-------------------------------------------------- 
    // Private
    //-------------------------------------------------- 
    private static Calendar calendar = Calendar.getInstance();
    private Collator collator;
    
    //-------------------------------------------------- 
    // Constructor
    //-------------------------------------------------- 
    public TimeZoneComparator()
    {
        collator = Collator.getInstance();
    }
}
