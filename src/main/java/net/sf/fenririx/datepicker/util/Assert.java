/*
 * Argument checks that carry the caller's message: isLegal throws IllegalArgumentException when
 * the condition is false, and isNotNull throws NullPointerException when the object is null.
 */
package net.sf.fenririx.datepicker.util;

/**
 * Argument and state checks that fail with the caller's message.
 */
public final class Assert
{
    public static void isLegal(boolean expression, 
                               String message)
    {
        if(!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    
    public static void isNotNull(Object object, 
                                 String message)
    {
        if(object == null) {
            throw new NullPointerException(message);
        }
    }

    
    private Assert()
    {
        // empty
    }
}
