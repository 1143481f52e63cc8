// Stand-in for the Bukkit API: the entity types the plug-in names (GLOW_ITEM_FRAME only for its 1.17 branch).
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ITEM_FRAME, GLOW_ITEM_FRAME
}
