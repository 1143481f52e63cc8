// Stand-in for the Bukkit API: the metadata of an item.
package org.bukkit.inventory.meta;

public interface ItemMeta extends Cloneable {
    ItemMeta clone();
}
