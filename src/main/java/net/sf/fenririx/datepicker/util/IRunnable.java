/*
 * A task like Runnable, except that its run may throw a checked Exception.
 */
package net.sf.fenririx.datepicker.util;

public interface IRunnable
{
    public void run()
        throws Exception;
}
