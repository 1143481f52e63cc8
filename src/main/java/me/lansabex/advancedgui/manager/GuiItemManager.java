/*
 * Keeps one map-item GUI instance for each single-frame layout and tracks which instance each
 * player is using. setup reads the stored table of layout names to map IDs, builds an instance per
 * layout, and saves the table if it gained or changed entries. It then starts a repeating
 * main-thread check that starts and ends interactions based on what each player holds. It relies
 * on LayoutManager having loaded its layouts already. shutdown cancels that check and disposes the
 * instances, and lookups go by layout name, map ID or player.
 */
package me.lansabex.advancedgui.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.shaded.com.google.gson.JsonObject;
import me.lansabex.advancedgui.utils.GuiInstance;
import me.lansabex.advancedgui.utils.GuiItemInstance;
import me.lansabex.advancedgui.utils.Layout;
import me.lansabex.advancedgui.utils.VersionMediator;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class GuiItemManager {

    private static GuiItemManager instance = null;

    public static GuiItemManager getInstance() {
        // Lazy singleton with no locking: the first call creates the manager and later calls
        // return that same object.
        return instance == null ? instance = new GuiItemManager() : instance;
    }

    private static final String JSON_DATA_KEY = "layoutItemIDs";
    /**
     * Keyed by layout name and filled only in setup, so it holds at most one instance per layout.
     */
    private Map<String, GuiItemInstance> guiItems = new HashMap<>();
    /**
     * Each player maps to at most one instance. Switching to another map replaces the entry, and
     * the old instance is then ended by the check.
     */
    private Map<Player, GuiItemInstance> interactions = new HashMap<>();
    private int interactionCheckTask;

    public void setup() {
        JsonObject layoutIds = AdvancedGUI.getInstance().getData().getAsJsonObject(JSON_DATA_KEY);
        boolean changed = false;
        if(layoutIds == null) {
            layoutIds = new JsonObject();
            AdvancedGUI.getInstance().getData().add(JSON_DATA_KEY, layoutIds);
            changed = true;
        }

        for (Layout layout : LayoutManager.getInstance().getLayouts()) {
            // Layouts with several frames get no item instance and are not written to the stored
            // table.
            if(layout.getSize().getFrameCount() != 1)
                continue;

            String name = layout.getName();
            // The stored map ID is reused unless reframing on start is enabled, in which case the
            // new instance gets a fresh ID, which is stored in its place.
            if(layoutIds.has(name)) {
                GuiItemInstance instance;
                if (AdvancedGUI.getInstance().getConfigOptions().isReframeOnStart()) {
                    instance = new GuiItemInstance(layout);
                    layoutIds.addProperty(name, instance.getMapID());
                    changed = true;
                } else {
                    int mapId = layoutIds.get(name).getAsInt();
                    instance = new GuiItemInstance(layout, mapId);
                }
                guiItems.put(name, instance);
                continue;
            }

            GuiItemInstance instance = new GuiItemInstance(layout);
            guiItems.put(name, instance);

            layoutIds.addProperty(name, instance.getMapID());
            changed = true;
        }

        // Saving only on change avoids rewriting the data file on every start when all IDs were
        // already stored.
        if (changed)
            AdvancedGUI.getInstance().saveData();

        // Runs every 5 ticks on the main thread, after a 5-tick delay. A player counts as using a
        // GUI item only while online and holding a filled map whose ID belongs to one of these
        // instances. Holding anything else, or having left, ends their current interaction.
        interactionCheckTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(AdvancedGUI.getInstance(), () -> Stream.concat(Bukkit.getOnlinePlayers().stream(), new ArrayList<>(interactions.keySet()).stream()).distinct().forEach(player -> {
            ItemStack itemInHand = VersionMediator.getItemInHand(player);
            boolean inUse = false;
            if(player.isOnline() && itemInHand.getType() == VersionMediator.getFilledMap()) {
                int mapID = VersionMediator.getMapID(itemInHand);
                // -1 is treated as no readable map ID and leads straight to the not-in-use branch.
                if(mapID != -1) {
                    GuiItemInstance itemInstance = getInstance().getItemInstance(mapID);
                    if (itemInstance != null) {
                        // Holding the same map on every pass does not restart the interaction,
                        // because start only runs when the player is not already interacting with
                        // it.
                        if(!itemInstance.isInteracting(player)) {
                            itemInstance.startInteraction(player);
                            GuiItemInstance previous = interactions.put(player, itemInstance);
                            if(previous != null)
                                previous.endInteraction(player);
                        }
                        inUse = true;
                    }
                }
            }
            if(!inUse) {
                GuiItemInstance previous = interactions.remove(player);
                if(previous != null)
                    previous.endInteraction(player);
            }
        }), 5, 5);
    }

    public void shutdown() {
        // The task is cancelled before disposal so the check cannot start an interaction on an
        // instance that is being disposed.
        Bukkit.getScheduler().cancelTask(interactionCheckTask);
        guiItems.values().forEach(GuiInstance::dispose);
    }

    public GuiItemInstance getActiveInstance(Player player) {
        return interactions.get(player);
    }

    public GuiItemInstance getItemInstance(String layoutName) {
        return guiItems.get(layoutName);
    }

    public GuiItemInstance getItemInstance(int mapId) {
        // Linear scan over all instances, run once per online player per check. It returns null
        // when no instance has that ID.
        return guiItems.values().stream().filter(instance -> instance.getMapID() == mapId).findAny().orElse(null);
    }

}
