/*
 * Passes when the player's inventory holds at least the configured number of items of one
 * material, adding up the stack sizes across slots.
 */
package me.lansabex.advancedgui.utils.checks;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ItemCheck implements Check {

    private final int amount;
    private final Material material;

    @JsonCreator
    public ItemCheck(int amount, String itemName) {
        this.amount = amount;
        // Material.matchMaterial returns null for a name it does not recognise.
        this.material = Material.matchMaterial(itemName);
    }

    @Override
    public boolean check(Interaction interaction, Player player, boolean primaryTrigger) {
        int count = 0;

        // The inventory iterator may yield null for empty slots, which is why each item is tested
        // for null.
        for (ItemStack item : player.getInventory()) {
            if (item != null && item.getType() == material) {
                count += item.getAmount();
            }

            // The sum is tested inside the loop, so the search stops as soon as the goal is
            // reached. For example, with amount 10 and stacks of 4 and 8, it returns true on the
            // second stack because 12 >= 10.
            if(count >= this.amount) {
                return true;
            }
        }

        return false;
    }
}
