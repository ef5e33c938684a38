/*
 * Wraps SWT Display access: picking a display, running code on the UI thread synchronously or
 * asynchronously, showing a busy cursor while code runs, and pumping events. Overloads without a
 * Display get one from getDisplay and pass it to the overload that takes a Display, which checks
 * the arguments. The IRunnable overloads catch a checked exception inside a plain Runnable and
 * keep it in a one-element array. They rethrow it on the calling thread once the wrapped call
 * returns. ExecWithResult brings a return value back from syncExec in the same way.
 */
package net.sf.fenririx.datepicker.util;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class DisplayHelper
{
    public static void asyncExec(Display display, 
                                 Runnable runnable)
    {
        Assert.isLegal(display != null, "Argument \"display\" cannot be null");
        Assert.isLegal(runnable != null, "Argument \"runnable\" cannot be null");
        
        display.asyncExec(runnable);
    }

    
    public static void asyncExec(Runnable runnable)
    {
        asyncExec(getDisplay(), runnable);
    }

    
    public static void busyWhile(Display display, 
                                 final IRunnable runnable)
        throws Exception
    {
        Assert.isLegal(display != null, "Argument \"display\" cannot be null");
        Assert.isLegal(runnable != null, "Argument \"runnable\" cannot be null");

        // A one-element array lets the anonymous Runnable record the exception, because a captured
        // local must be final and Runnable.run cannot throw checked exceptions.
        final Exception[] error = new Exception[1];
        
        BusyIndicator.showWhile(display, new Runnable() {
            public void run()
            {
                try {
                    runnable.run();
                }
                catch(Exception ex) {
                    error[0] = ex;
                }
            }
        });
        
        // BusyIndicator.showWhile runs the runnable on the calling thread and returns after it
        // finishes, so error[0] is already set here if run failed.
        if(error[0] != null) {
            throw error[0];
        }
    }
    

    public static void busyWhile(Display display, 
                                 Runnable runnable)
    {
        Assert.isLegal(display != null, "Argument \"display\" cannot be null");
        Assert.isLegal(runnable != null, "Argument \"runnable\" cannot be null");

        BusyIndicator.showWhile(display, runnable);
    }

    
    public static void busyWhile(IRunnable runnable)
        throws Exception
    {
        busyWhile(getDisplay(), runnable);
    }

    
    public static void busyWhile(Runnable runnable)
    {
        busyWhile(getDisplay(), runnable);
    }
        
        
    public static Shell getActiveShell()
    {
        return getDisplay().getActiveShell();
    }

    
    /**
     * get current thread display <br>
     * if current thread has no display, get main thread display <br>
     * if main thread has no display, create one instance
     * <p>
     * 
     * @return 
     *    display
     */
    public static Display getDisplay()
    {
        Display display = Display.getCurrent();

        if(display == null) {
            display = Display.getDefault();
        }

        return display;
    }

    
    /**
     * Executes the runnable asynchronously, if currentThread!=displayThread, 
     * Otherwise synchronously.
     * <p>
     * 
     * @param runnable
     */
    public static void invokeInMain(Runnable runnable)
    {
        // Compares against the default display's thread. On that thread the runnable runs at once;
        // on any other thread it is queued and this method returns without waiting.
        Display mainDisplay = Display.getDefault();
        
        if(mainDisplay.getThread() != Thread.currentThread()) {
            asyncExec(runnable);
        }
        else {
            runnable.run();
        }
    }


    public static void readAndDispatch()
    {
        readAndDispatch(getDisplay());
    }
    
    
    public static void readAndDispatch(Display display)
    {
        Assert.isLegal(display != null, "Argument \"display\" cannot be null");

        // Blocks the caller until the display is disposed, so nothing after this call runs while
        // the display is alive.
        while(!display.isDisposed()) {
            display.readAndDispatch();
        }
    }


    public static void syncExec(Display display, 
                                final IRunnable runnable) 
        throws Exception
    {
        Assert.isLegal(display != null, "Argument \"display\" cannot be null");
        Assert.isLegal(runnable != null, "Argument \"runnable\" cannot be null");
    
        final Exception[] error = new Exception[1];
    
        syncExec(display, new Runnable() {
            public void run()
            {
                try {
                    runnable.run();
                }
                catch(Exception ex) {
                    error[0] = ex;
                }
            }
        });
    
        // display.syncExec blocks until the wrapper has run on the UI thread, so a failure stored
        // there is visible here and rethrown to the caller.
        if(error[0] != null) {
            throw error[0];
        }
    }

    
    public static void syncExec(Display display, 
                                Runnable runnable) 
    {
        Assert.isLegal(display != null, "Argument \"display\" cannot be null");
        Assert.isLegal(runnable != null, "Argument \"runnable\" cannot be null");

        display.syncExec(runnable);
    }
    

    public static void syncExec(IRunnable runnable) 
        throws Exception
    {
        syncExec(getDisplay(), runnable);
    }

    
    public static Object syncExec(IRunnableWithResult runnable)
    {
        ExecWithResult wrapper = new ExecWithResult(runnable);

        syncExec(getDisplay(), wrapper);
        
        // Read after syncExec returns, which waits for run to finish on the UI thread; it stays
        // null if the wrapped run returned null.
        return wrapper.getResult();
    }

    
    public static void syncExec(Runnable runnable) 
    {
        syncExec(getDisplay(), runnable);
    }

    
    private DisplayHelper()
    {
        // empty
    }
    
    
    //-------------------------------------------------- 
    // Inner Class
    //-------------------------------------------------- 
    private static class ExecWithResult
        implements Runnable
    {
        /**
         * Adapts an IRunnableWithResult to Runnable so it can go through display.syncExec; result
         * keeps the value the last run produced.
         */
        public ExecWithResult(IRunnableWithResult runnable)
        {
            this.runnable = runnable;
        }

        public Object getResult()
        {
            return result;
        }

        public void run()
        {
            result = runnable.run();
        }
        
        private Object result;
        private IRunnableWithResult runnable;
    }
}
