// Stand-in for ProtocolLib's PacketType: the server packets the plug-in uses, with their field types in 1.16 order.
package com.comphenix.protocol;

import java.util.List;

import net.minecraft.server.v1_16_R3.MapIcon;

/**
 * Only MAP and ENTITY_METADATA exist here; ProtocolLib's PacketType defines every packet of the
 * protocol.
 */
public final class PacketType {

    private final String name;
    private final Class<?>[] fieldTypes;

    private PacketType(String name, Class<?>... fieldTypes) {
        this.name = name;
        this.fieldTypes = fieldTypes;
    }

    public Class<?>[] getFieldTypes() {
        return fieldTypes.clone();
    }

    @Override
    public String toString() {
        return name;
    }

    public static class Play {
        public static class Server {
            /** id, scale, trackingPosition, locked, icons, x, y, width, height, data */
            public static final PacketType MAP = new PacketType("MAP", Integer.class, Byte.class, Boolean.class, Boolean.class,
                    MapIcon[].class, Integer.class, Integer.class, Integer.class, Integer.class, byte[].class);
            /** entity id, watchable objects */
            public static final PacketType ENTITY_METADATA = new PacketType("ENTITY_METADATA", Integer.class, List.class);
        }
    }
}
