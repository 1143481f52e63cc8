/*
 * Anchors a wall GUI at a block position, world and facing direction. It turns a player's eye
 * location into GUI pixel coordinates by intersecting the look ray with the wall plane. Locations
 * convert to and from a "#"-separated string for storage.
 */
package me.lansabex.advancedgui.utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class GuiLocation {

    private final int x;
    private final int y;
    private final int z;
    private final World world;
    private final Direction direction;

    public GuiLocation(int x, int y, int z, World world, Direction direction) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.world = world;
        this.direction = direction;
    }

    /**
     * Block coordinates are taken, so any fractional part of the location is dropped.
     */
    public GuiLocation(Location location, Direction direction) {
        this.x = location.getBlockX();
        this.y = location.getBlockY();
        this.z = location.getBlockZ();
        this.world = location.getWorld();
        this.direction = direction;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    /**
     * Moves from the anchor block by half the GUI's width and height, in blocks, along the
     * direction's axes.
     */
    public Location getCenter(GuiSize guiSize) {
        return new Location(world, x, y, z)
                .add(direction.getXDirection().multiply(guiSize.getWidth() / 2d))
                .add(direction.getYDirection().multiply(guiSize.getHeight() / 2d));
    }

    public World getWorld() {
        return world;
    }

    public Direction getDirection() {
        return direction;
    }

    /**
     * Returns GuiPoint.INVALID for another world, for a player looking away from or behind the
     * wall, or for a hit outside the size in pixels. Otherwise it returns the hit point on the
     * wall, as converted by GuiPoint.from3DPosition.
     */
    public GuiPoint computeIntersection(GuiSize size, Location location) {
        if(!world.equals(location.getWorld())) return GuiPoint.INVALID;

        Vector lookDirection = location.getDirection();
        Vector eyePosition = location.toVector();

        Vector wallNormal = direction.getNormalVector();
        Vector wallStart = toVector().add(direction.getGuiSupportVector());

        // Check if the look direction is facing the correct way
        if(lookDirection.dot(wallNormal) >= 0) {
            return GuiPoint.INVALID;
        }

        // (d dot n) * s = (x dot n) - (ps dot n) | ( / (d dot n) )
        // s = ((x dot n) - (ps dot n)) / (d dot n)
        double intersectionDistance = (wallNormal.dot(wallStart) - wallNormal.dot(eyePosition)) / wallNormal.dot(lookDirection.normalize());
        // When the distance is negative the player is looking behind the plane
        if(intersectionDistance < 0) {
            return GuiPoint.INVALID;
        }

        // Compute the intersection point
        Vector intersectionPosition = eyePosition.add(lookDirection.normalize().multiply(intersectionDistance));
        // Subtracting wallStart makes the point relative to the GUI's corner before it is
        // projected onto the wall's axes.
        GuiPoint guiPoint = GuiPoint.from3DPosition(intersectionPosition.subtract(wallStart), direction);

        if(size.isInBounds(guiPoint)) {
            return guiPoint;
        }

        return GuiPoint.INVALID;
    }

    @Override
    public String toString() {
        // Produces x#y#z#direction#world, for example 1#64#-3 followed by the direction name and
        // the world name, which is the form parse reads back.
        return x+"#"+y+"#"+z+"#"+direction.name()+"#"+world.getName();
    }

    public static GuiLocation parse(String s) {
        try {
            // A limit of 5 keeps any further # characters inside the world name.
            String[] split = s.split("#", 5);
            World world = Bukkit.getWorld(split[4]);
            if(world == null) {
                throw new IllegalArgumentException("World not found! : "+split[4]);
            }
            return new GuiLocation(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]), world, Direction.valueOf(split[3]));
        } catch(NumberFormatException | IndexOutOfBoundsException e) {
            // Every format error becomes an IllegalArgumentException; an unknown direction name
            // already raises one from valueOf.
            throw new IllegalArgumentException("Wrong GUI location format! : "+e.getMessage());
        }
    }
}
