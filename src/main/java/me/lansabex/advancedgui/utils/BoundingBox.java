package me.lansabex.advancedgui.utils;

import org.bukkit.util.Vector;

/**
 * Axis-aligned box between two opposite corners, edges included.
 */
public class BoundingBox {

    private final Vector minCorner;
    private final Vector maxCorner;

    public BoundingBox(Vector a, Vector b) {
        minCorner = new Vector(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
        maxCorner = new Vector(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    public Vector getMinCorner() {
        return minCorner.clone();
    }

    public Vector getMaxCorner() {
        return maxCorner.clone();
    }

    public boolean contains(Vector vector) {
        return vector.getX() >= minCorner.getX() && vector.getX() <= maxCorner.getX()
                && vector.getY() >= minCorner.getY() && vector.getY() <= maxCorner.getY()
                && vector.getZ() >= minCorner.getZ() && vector.getZ() <= maxCorner.getZ();
    }
}
