// Stand-in for the Bukkit API: the two hands.
package org.bukkit.inventory;

public enum EquipmentSlot {
    /**
     * Only the hands here, unlike Bukkit, which also has the armour slots.
     */
    HAND, OFF_HAND
}
