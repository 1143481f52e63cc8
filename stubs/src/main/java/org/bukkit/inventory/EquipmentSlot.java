// Stand-in for the Bukkit API: the slots of equipment, among them the two hands.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
