package me.lansabex.advancedgui.listener;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import me.lansabex.advancedgui.manager.GuiWallManager;
import me.lansabex.advancedgui.utils.Direction;
import me.lansabex.advancedgui.utils.GuiLocation;
import me.lansabex.advancedgui.utils.GuiWallInstance;
import me.lansabex.advancedgui.utils.PlacementOptions;
import me.lansabex.advancedgui.utils.VersionMediator;

import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Arms a player's next right-click on an item frame to place, reframe or break a wall GUI. It runs
 * first and cancels that click, so the click listeners that skip cancelled events pass it over.
 */
public class ManagementListener implements Listener {

    private final Map<Player, Consumer<ItemFrame>> pendingActions = new HashMap<>();

    public void startPlacing(Player player, PlacementOptions options) {
        pendingActions.put(player, frame -> {
            GuiWallInstance instance;
            try {
                GuiLocation location = new GuiLocation(frame.getLocation(), Direction.fromBlockFace(frame.getFacing()));
                instance = new GuiWallInstance(GuiWallManager.getInstance().getNextId(), options.getLayout(), options.getInteractionRadius(), location);
            } catch (IllegalArgumentException e) {
                player.sendMessage("§c" + e.getMessage());
                return;
            }
            GuiWallManager.getInstance().registerInstance(instance, true);
            if (options.isInvisible()) {
                instance.queryItemFrames().forEach(container -> VersionMediator.changeItemFrameVisibility(container.getItemFrame(), false));
            }
            player.sendMessage("§aGUI placed!");
        });
    }

    public void startReframing(Player player) {
        pendingActions.put(player, frame -> {
            GuiWallInstance instance = findInstance(player, frame);
            if (instance != null) {
                instance.populateFrames();
                player.sendMessage("§aGUI reframed!");
            }
        });
    }

    public void startBreaking(Player player) {
        pendingActions.put(player, frame -> {
            GuiWallInstance instance = findInstance(player, frame);
            if (instance != null) {
                GuiWallManager.getInstance().unregisterInstance(instance, true);
                player.sendMessage("§aGUI removed!");
            }
        });
    }

    private GuiWallInstance findInstance(Player player, ItemFrame frame) {
        GuiWallInstance instance = GuiWallManager.getInstance().getActiveInstance(frame.getLocation());
        if (instance == null) {
            player.sendMessage("§cThis item-frame is not part of a GUI!");
        }
        return instance;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        if (!VersionMediator.isItemFrame(event.getRightClicked())) {
            return;
        }
        Consumer<ItemFrame> action = pendingActions.remove(event.getPlayer());
        if (action != null) {
            event.setCancelled(true);
            action.accept((ItemFrame) event.getRightClicked());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        pendingActions.remove(event.getPlayer());
    }
}
