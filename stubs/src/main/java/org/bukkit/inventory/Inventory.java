// Stand-in for the Bukkit API: an inventory; iterating gives every slot, null where empty.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.ListIterator;

public interface Inventory extends Iterable<ItemStack> {
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getContents();

    @Override
    ListIterator<ItemStack> iterator();
}
