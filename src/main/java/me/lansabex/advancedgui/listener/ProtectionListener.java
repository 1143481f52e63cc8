package me.lansabex.advancedgui.listener;

import me.lansabex.advancedgui.manager.GuiWallManager;
import me.lansabex.advancedgui.utils.VersionMediator;

import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

/**
 * Keeps the frames of placed wall GUIs from being broken, emptied or rotated. It runs after the
 * BoardInteractionListener, which skips cancelled clicks.
 */
public class ProtectionListener implements Listener {

    // Also receives HangingBreakByEntityEvent.
    @EventHandler
    public void onHangingBreak(HangingBreakEvent event) {
        if (isGuiFrame(event.getEntity())) {
            event.setCancelled(true);
        }
    }

    // Also receives EntityDamageByEntityEvent.
    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        if (isGuiFrame(event.getEntity())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        if (isGuiFrame(event.getRightClicked())) {
            event.setCancelled(true);
        }
    }

    private boolean isGuiFrame(Entity entity) {
        return VersionMediator.isItemFrame(entity) && GuiWallManager.getInstance().getActiveInstance(entity.getLocation()) != null;
    }
}
