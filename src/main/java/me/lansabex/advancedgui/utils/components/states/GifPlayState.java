/*
 * Mutable playback position of an animation: paused flag, current frame index and the time the
 * next frame is due.
 */
package me.lansabex.advancedgui.utils.components.states;

public class GifPlayState {

    private boolean paused;
    private int frame;
    private long nextFrameTime;

    public GifPlayState(boolean paused, int frame, long nextFrameTime) {
        this.paused = paused;
        this.frame = frame;
        this.nextFrameTime = nextFrameTime;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public long getNextFrameTime() {
        return nextFrameTime;
    }

    public void setNextFrameTime(long nextFrameTime) {
        this.nextFrameTime = nextFrameTime;
    }

    /**
     * All three fields are primitives, so the copy shares nothing and later setter calls on either
     * object leave the other unchanged.
     */
    public GifPlayState copy() {
        return new GifPlayState(paused, frame, nextFrameTime);
    }
}
