package net.sf.fenririx.datepicker.util;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Calendar arithmetic for month and week grids, whose column 0 is the calendar's first day of the
 * week.
 */
public final class DateHelper
{
    /**
     * True when the two dates agree in every one of the given fields.
     */
    public static boolean compare(Calendar date1, 
                                  Calendar date2, 
                                  int[] fields)
    {
        Assert.isLegal(date1 != null, "Argument \"date1\" cannot be null");
        Assert.isLegal(date2 != null, "Argument \"date2\" cannot be null");
        Assert.isLegal(fields != null, "Argument \"fields\" cannot be null");

        for(int i=0; i<fields.length; i++) {
            if(date1.get(fields[i]) != date2.get(fields[i])) {
                return false;
            }
        }

        return true;
    }

    
    /**
     * The DAY_OF_WEEK shown in grid column 0..6; e.g. with Monday first, column 6 is SUNDAY.
     */
    public static int getDayOfWeekFromIndex(Calendar date, 
                                            int index)
    {
        Assert.isLegal(date != null, "Argument \"date\" cannot be null");

        return (date.getFirstDayOfWeek() - 1 + index) % 7 + 1;
    }

    
    public static DatePeriod getMonthFor(Calendar date)
    {
        Assert.isLegal(date != null, "Argument \"date\" cannot be null");

        Calendar startDate = (Calendar)date.clone();
        startDate.set(Calendar.DAY_OF_MONTH, 1);
        
        Calendar endDate = (Calendar)startDate.clone();
        endDate.set(Calendar.DAY_OF_MONTH, endDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        
        return new DatePeriod(startOfDay(startDate), endOfDay(endDate));
    }

    
    /**
     * The seven short weekday names of the locale, in grid column order.
     */
    public static String[] getShortWeekdays(Calendar date, 
                                            Locale locale)
    {
        Assert.isLegal(locale != null, "Argument \"locale\" cannot be null");

        String[] names = new DateFormatSymbols(locale).getShortWeekdays();
        String[] result = new String[7];
        
        for(int i=0; i<result.length; i++) {
            result[i] = names[getDayOfWeekFromIndex(date, i)];
        }
        
        return result;
    }

    
    public static DatePeriod getWeekFor(Calendar date)
    {
        Assert.isLegal(date != null, "Argument \"date\" cannot be null");

        Calendar startDate = (Calendar)date.clone();
        // Days since the first day of the week, e.g. 2 for a Tuesday when Sunday comes first.
        startDate.add(Calendar.DATE, -((startDate.get(Calendar.DAY_OF_WEEK) - startDate.getFirstDayOfWeek() + 7) % 7));
        
        Calendar endDate = (Calendar)startDate.clone();
        endDate.add(Calendar.DATE, 6);
        
        return new DatePeriod(startOfDay(startDate), endOfDay(endDate));
    }

    
    public static boolean inSameWeek(Calendar date1, 
                                     Calendar date2)
    {
        return getWeekFor(date1).contains(date2);
    }

    
    /**
     * Iterates over one Calendar a day of the date's month; with wholeWeeks the days are widened
     * to whole weeks, so that they fill grid rows of seven.
     */
    public static Iterator iterator(Calendar date, 
                                    boolean wholeWeeks)
    {
        DatePeriod month = getMonthFor(date);
        Calendar day = month.getStartDate();
        Calendar lastDay = month.getEndDate();
        
        if(wholeWeeks) {
            day = getWeekFor(day).getStartDate();
            lastDay = getWeekFor(lastDay).getEndDate();
        }
        
        List days = new ArrayList();
        
        for(; !day.after(lastDay); day.add(Calendar.DATE, 1)) {
            days.add(day.clone());
        }
        
        return days.iterator();
    }

    
    private static Calendar endOfDay(Calendar date)
    {
        date.set(Calendar.HOUR_OF_DAY, 23);
        date.set(Calendar.MINUTE, 59);
        date.set(Calendar.SECOND, 59);
        date.set(Calendar.MILLISECOND, 999);
        
        return date;
    }

    
    private static Calendar startOfDay(Calendar date)
    {
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        
        return date;
    }

    
    private DateHelper()
    {
        // empty
    }
}
