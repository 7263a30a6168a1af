package de.drasabex.radio;

public abstract class StoppableThread extends Thread {
 
    // volatile, so the worker sees a stop requested from another thread.
    private volatile boolean running;
    private boolean paused;
     
    public StoppableThread() {
        running = true;
        paused = false;
    }
     
    /**
     * Only clears the flag, so a subclass must poll isRunning to actually end.
     */
    public void requestStop() {
        running = false;
    }
     
    public boolean isRunning() {
        return running;
    }
}
