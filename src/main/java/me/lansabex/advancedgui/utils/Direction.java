package me.lansabex.advancedgui.utils;

import org.bukkit.block.BlockFace;
import org.bukkit.util.Vector;

/**
 * The way the frames of a wall GUI face. The vectors are in block units: the normal points toward
 * the viewer, x to the viewer's right, y down, and the support vector leads from the top-left
 * frame's block corner to the top-left corner of the wall surface behind the frames.
 */
public enum Direction {

    NORTH(new Vector(0, 0, -1), new Vector(-1, 0, 0), new Vector(1, 1, 1), BlockFace.NORTH),
    EAST(new Vector(1, 0, 0), new Vector(0, 0, -1), new Vector(0, 1, 1), BlockFace.EAST),
    SOUTH(new Vector(0, 0, 1), new Vector(1, 0, 0), new Vector(0, 1, 0), BlockFace.SOUTH),
    WEST(new Vector(-1, 0, 0), new Vector(0, 0, 1), new Vector(1, 1, 0), BlockFace.WEST);

    private final Vector normalVector;
    private final Vector xDirection;
    private final Vector guiSupportVector;
    private final BlockFace blockFace;

    Direction(Vector normalVector, Vector xDirection, Vector guiSupportVector, BlockFace blockFace) {
        this.normalVector = normalVector;
        this.xDirection = xDirection;
        this.guiSupportVector = guiSupportVector;
        this.blockFace = blockFace;
    }

    public Vector getNormalVector() {
        return normalVector.clone();
    }

    public Vector getXDirection() {
        return xDirection.clone();
    }

    public Vector getYDirection() {
        return new Vector(0, -1, 0);
    }

    public Vector getGuiSupportVector() {
        return guiSupportVector.clone();
    }

    public BlockFace getBlockFace() {
        return blockFace;
    }

    public static Direction fromBlockFace(BlockFace face) {
        for (Direction direction : values()) {
            if (direction.blockFace == face) {
                return direction;
            }
        }
        throw new IllegalArgumentException("The item-frame must hang on a wall!");
    }
}
