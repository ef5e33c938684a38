/*
 * A task like Runnable, except that its run returns an Object result.
 */
package net.sf.fenririx.datepicker.util;

public interface IRunnableWithResult
{
    public Object run();
}
