package de.drasabex.radio;

public abstract class StoppableThread extends Thread {
 
    private boolean running;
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
