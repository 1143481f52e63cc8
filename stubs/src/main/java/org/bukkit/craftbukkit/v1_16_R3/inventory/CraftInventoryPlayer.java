// Stand-in for CraftBukkit 1.16.5: a player's 36 slots (null where empty) and the held hotbar slot.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.ListIterator;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class CraftInventoryPlayer implements PlayerInventory {
    /**
     * Only the 36 storage slots are kept here: CraftBukkit also reaches the armour and off-hand
     * slots as indexes 36 to 40 and gives 41 entries from getContents, where in this stub those
     * indexes throw and getContents gives 36.
     */
    private final ItemStack[] slots = new ItemStack[36];
    private volatile int held;

    private ItemStack live(int index) {
        if (slots[index] != null && slots[index].getAmount() <= 0) {
            slots[index] = null;
        }
        return slots[index];
    }

    @Override
    public synchronized ItemStack getItem(int index) {
        return live(index);
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType() == Material.AIR ? null : item;
    }

    @Override
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i].clone();
            for (int s = 0; s < slots.length && item.getAmount() > 0; s++) {
                if (slots[s] != null && slots[s].isSimilar(item) && slots[s].getAmount() < item.getMaxStackSize()) {
                    int n = Math.min(item.getAmount(), item.getMaxStackSize() - slots[s].getAmount());
                    slots[s].setAmount(slots[s].getAmount() + n);
                    item.setAmount(item.getAmount() - n);
                }
            }
            for (int s = 0; s < slots.length && item.getAmount() > 0; s++) {
                if (live(s) == null) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(item.getAmount(), item.getMaxStackSize()));
                    slots[s] = put;
                    item.setAmount(item.getAmount() - put.getAmount());
                }
            }
            if (item.getAmount() > 0) {
                left.put(i, item);
            }
        }
        return left;
    }

    @Override
    public synchronized ItemStack[] getContents() {
        for (int i = 0; i < slots.length; i++) {
            live(i);
        }
        return slots.clone();
    }

    @Override
    public synchronized ListIterator<ItemStack> iterator() {
        return Arrays.asList(getContents()).listIterator();
    }

    /** The held stack itself (changes to it change the inventory), an AIR stack when the hand is empty. */
    @Override
    public synchronized ItemStack getItemInMainHand() {
        ItemStack item = live(held);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(held, item);
    }

    @Override
    public ItemStack getItemInHand() {
        return getItemInMainHand();
    }

    @Override
    public int getHeldItemSlot() {
        return held;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        // Only the field changes in this stub, while CraftBukkit also sends the new held slot to
        // the player's client.
        held = slot;
    }
}
