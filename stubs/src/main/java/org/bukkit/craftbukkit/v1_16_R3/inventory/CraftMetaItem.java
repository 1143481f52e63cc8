// Stand-in for CraftBukkit 1.16.5: the metadata of an item; MapMeta only for FILLED_MAP (1.16: MAP is the empty map).
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class CraftMetaItem implements ItemMeta {

    public static ItemMeta create(Material type) {
        return type == Material.AIR ? null : type == Material.FILLED_MAP ? new CraftMetaMap() : new CraftMetaItem();
    }

    public static boolean applicable(ItemMeta meta, Material type) {
        return type != Material.AIR && (meta instanceof CraftMetaMap) == (type == Material.FILLED_MAP);
    }

    @Override
    public CraftMetaItem clone() {
        try {
            return (CraftMetaItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two metas of the same class are always equal here, since this stub keeps no name, lore
        // or enchantments, unlike CraftBukkit, which compares them.
        return o != null && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
