// Stand-in for Minecraft 1.16's MapIcon: a map cursor (type, position, rotation), built by VersionMediator.
package net.minecraft.server.v1_16_R3;

public class MapIcon {

    private final Type type;
    private final byte x;
    private final byte y;
    private final byte rotation;

    /**
     * The name argument is ignored and not stored; Minecraft's MapIcon keeps it as the icon's
     * label.
     */
    public MapIcon(Type type, byte x, byte y, byte rotation, Object name) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.rotation = rotation;
    }

    public Type getType() {
        return type;
    }

    public byte getX() {
        return x;
    }

    public byte getY() {
        return y;
    }

    public byte getRotation() {
        return rotation;
    }

    public enum Type {
        PLAYER, FRAME, RED_MARKER, BLUE_MARKER, TARGET_X, TARGET_POINT, PLAYER_OFF_MAP, PLAYER_OFF_LIMITS, MANSION, MONUMENT,
        BANNER_WHITE, BANNER_ORANGE, BANNER_MAGENTA, BANNER_LIGHT_BLUE, BANNER_YELLOW, BANNER_LIME, BANNER_PINK, BANNER_GRAY,
        BANNER_LIGHT_GRAY, BANNER_CYAN, BANNER_PURPLE, BANNER_BLUE, BANNER_BROWN, BANNER_GREEN, BANNER_RED, BANNER_BLACK, RED_X
    }
}
