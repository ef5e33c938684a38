package net.sf.fenririx.datepicker.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The Timer class operates in the Display thread to execute or run one or more
 * registered Runnable objects in sequence at defined intervals. Timer can
 * be set to repeat after each time period or to execute the runnables once.
 */
public class Timer
{
    /** Milliseconds Second */
    public static final int SECOND = 1000;

    /** Milliseconds Minute */
    public static final int MINUTE = 60 * SECOND;

    /** Milliseconds Hour */
    public static final int HOUR = 60 * MINUTE;

    /** Milliseconds Day */
    public static final int DAY = 24 * HOUR;

    
    public Timer(int delay, 
                 int period, 
                 Runnable runnable)
    {
        setDelay(delay);
        setPeriod(period);
        
        // A null runnable is allowed here and simply not registered.
        if(runnable != null) {
            addRunnable(runnable);
        }
    }

    
    public Timer(int period, 
                 Runnable runnable)
    {
        this(period, period, runnable);
    }

    
    public void addRunnable(Runnable runnable)
    {
        Assert.isLegal(runnable != null, "Argument \"runnable\" cannot be null");

        // The same runnable is never registered twice.
        if(runnables.contains(runnable)) {
            return;
        }
        
        runnables.add(runnable);
    }

    
    /**
     * Get the initial delay.
     */
    public int getDelay()
    {
        return delay;
    }

    
    /**
     * Get interval between two on timer event notifications.
     */
    public int getPeriod()
    {
        return period;
    }

    
    /**
     * Check if event notifications repeat or only occurs once.
     */
    public boolean isRepeats()
    {
        return repeats;
    }

    
    /**
     * Check if running.
     */
    public boolean isRunning()
    {
        return running;
    }

    
    /**
     * Remove a runnable from the timer.
     */
    public void removeRunnable(Runnable runnable)
    {
        runnables.remove(runnable);
    }
 
    
    /**
     * Restart timer. Works if timer was already running.
     */
    public void restart()
    {
        // stop only clears the flag; start's timerExec then replaces the callback already
        // scheduled, since the display keeps one schedule per runnable.
        stop();
        start();
    }

    
    /**
     * Set initial delay between starting timer and first event.
     */
    public void setDelay(int delay)
    {
        Assert.isLegal(delay >= 0, "Argument \"delay\" cannot be negative");
        
        this.delay = delay;
    }

    
    /**
     * Set interval between two timer events. A zero period turns off
     * repeating.
     */
    public void setPeriod(int period)
    {
        Assert.isLegal(period >= 0, "Argument \"period\" cannot be negative");
        
        this.period = period;

        // A zero period switches repeating off; setting a nonzero period later does not switch it
        // back on.
        if(isRepeats() && this.period == 0) {
            setRepeats(false);
        }
    }

    
    /**
     * Set whether the timer repeats or runs through the runnables one
     * time only.
     */
    public void setRepeats(boolean repeats)
    {
        this.repeats = repeats;
    }
    
    
    /**
     * Start timer.
     */
    public void start()
    {
        // Calling start while running is ignored, so the delay is not reset.
        if(running) {
            return;
        }
        
        running = true;
        DisplayHelper.getDisplay().timerExec(delay, timerRunner);
    }

    
    /**
     * Stop timer.
     */
    public void stop()
    {
        running = false;
    }


    //-------------------------------------------------- 
    // Private
    //-------------------------------------------------- 
    private int period;
    private int delay;
    private List runnables = new ArrayList(1);
    private boolean running;
    private boolean repeats = true;
    private Runnable timerRunner = new Runnable()
    {
        public void run()
        {
            // stop() works by this flag; the already queued timerExec still fires and returns
            // here.
            if(!running) return;
            
            if(repeats) {
                // The next run is scheduled before the runnables execute, so their running time
                // does not shift the period.
                DisplayHelper.getDisplay().timerExec(period, this);
            }
            else {
                // A timer that runs once is done now, so start() can schedule it again.
                running = false;
            }
            
            for(int i=0; i<runnables.size(); i++) {
                ((Runnable)runnables.get(i)).run();
                
                // A runnable that stops a repeating timer also skips the remaining runnables in
                // this round.
                if(!running && repeats) {
                    return;
                }
            }
        }
    };
}
