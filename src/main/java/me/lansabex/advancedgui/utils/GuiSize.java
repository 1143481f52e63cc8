/*
 * Holds a GUI's size in map frames, each FRAME_RES pixels square, and checks pixel points against
 * it.
 */
package me.lansabex.advancedgui.utils;

public class GuiSize {

    public static final int FRAME_RES = 128;

    private final int width;
    private final int height;

    public GuiSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return width * height;
    }

    /**
     * Bounds are in pixels, so a GUI 2 frames wide accepts x from 0 to 255.
     */
    public boolean isInBounds(GuiPoint guiPoint) {
        return guiPoint.getX() >= 0 && guiPoint.getX() < width * FRAME_RES && guiPoint.getY() >= 0 && guiPoint.getY() < height * FRAME_RES;
    }
}
