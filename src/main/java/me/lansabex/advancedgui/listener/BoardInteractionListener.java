package me.lansabex.advancedgui.listener;

import me.lansabex.advancedgui.manager.GuiItemManager;
import me.lansabex.advancedgui.manager.GuiWallManager;
import me.lansabex.advancedgui.utils.GuiItemInstance;
import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.GuiWallInstance;
import me.lansabex.advancedgui.utils.VersionMediator;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Turns the clicks of a player aiming at a wall GUI or holding a GUI item into GUI clicks and
 * cancels them. Entity clicks run after the ManagementListener and skip the clicks it cancelled.
 */
public class BoardInteractionListener implements Listener {

    // Air clicks arrive already cancelled, so cancelled events are not skipped here.
    @EventHandler(priority = EventPriority.LOW)
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.PHYSICAL
                && click(event.getPlayer(), !VersionMediator.hasOnlyOneHand() && event.getHand() == EquipmentSlot.OFF_HAND)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        if (click(event.getPlayer(), !VersionMediator.hasOnlyOneHand() && event.getHand() == EquipmentSlot.OFF_HAND)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player && click((Player) event.getDamager(), false)) {
            event.setCancelled(true);
        }
    }

    /**
     * Returns whether the click belongs to a GUI. An off-hand click is only reported, so one click
     * makes one GUI click.
     */
    private boolean click(Player player, boolean offHand) {
        boolean onGui = false;
        for (GuiWallInstance instance : GuiWallManager.getInstance().getActiveInstances(player)) {
            GuiPoint cursor = instance.getCursor(player);
            if (!GuiPoint.INVALID.equals(cursor)) {
                onGui = true;
                if (!offHand) {
                    instance.getInteraction(player).click(player, cursor);
                }
            }
        }

        GuiItemInstance itemInstance = GuiItemManager.getInstance().getActiveInstance(player);
        if (itemInstance != null) {
            onGui = true;
            if (!offHand) {
                itemInstance.getInteraction(player).click(player, itemInstance.getCursor(player));
            }
        }
        return onGui;
    }
}
