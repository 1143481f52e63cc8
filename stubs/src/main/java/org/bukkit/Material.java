// Stand-in for the Bukkit API: the materials the plug-in and the stand-in world name (1.16: MAP is the empty map).
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, MAP, FILLED_MAP, ITEM_FRAME;

    public int getMaxStackSize() {
        return this == AIR ? 0 : 64;
    }

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Material matchMaterial(String name) {
        String n = name.toUpperCase(Locale.ROOT).trim();
        if (n.startsWith("MINECRAFT:")) {
            n = n.substring(10);
        }
        return getMaterial(n.replaceAll("\\s+", "_"));
    }
}
