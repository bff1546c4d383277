package com.ixmetra.data;

/**
 * The tracker's view of MyApplicationData: the pause and stop flags are its animationPaused and
 * animationStopped, and lines is its shared static map of track name to positions.
 */
public class TrekState extends MyApplicationData {

    public boolean isPaused() {
        return animationPaused;
    }

    public void setPaused(boolean paused) {
        animationPaused = paused;
    }

    public boolean isStopped() {
        return animationStopped;
    }

    public void setStopped(boolean stopped) {
        animationStopped = stopped;
    }
}
