/*
 * Holds an immutable pixel coordinate on a GUI, and turns a 3D offset on the wall into one by
 * projecting it on the wall's right and down axes and scaling blocks to pixels with
 * GuiSize.FRAME_RES. Value equality and the matching hash let points serve as map keys and be
 * compared against INVALID.
 */
package me.lansabex.advancedgui.utils;

import org.bukkit.util.Vector;

/**
 * A pixel position on a GUI, equal by value.
 */
public class GuiPoint {

    /**
     * Lies outside every GUI and every component's bounds.
     */
    public static final GuiPoint INVALID = new GuiPoint(Integer.MIN_VALUE, Integer.MIN_VALUE);

    private final int x;
    private final int y;

    public GuiPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The offset from the wall's top-left corner, projected on the wall's right and down axes, in
     * pixels.
     */
    public static GuiPoint from3DPosition(Vector offset, Direction direction) {
        // Math.floor is used instead of an int cast so that an offset just left of or above the
        // corner becomes -1 and falls outside bounds, rather than being truncated to column 0.
        return new GuiPoint((int) Math.floor(offset.dot(direction.getXDirection()) * GuiSize.FRAME_RES),
                (int) Math.floor(offset.dot(direction.getYDirection()) * GuiSize.FRAME_RES));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GuiPoint && ((GuiPoint) o).x == x && ((GuiPoint) o).y == y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }
}
