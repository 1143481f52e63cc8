/*
 * Loads, keeps and persists the wall GUI instances placed in the world. setup rebuilds each stored
 * entry from its layout, location and map IDs and registers it without writing it again. It then
 * starts an asynchronous task, once a second, that draws the standby screen for players who can
 * see a wall but are not using it. registerInstance and unregisterInstance keep the live list, the
 * register and unregister events and the stored JSON array in step. shutdown cancels the task and
 * unregisters everything while keeping the stored entries, and the queries filter the live list by
 * player, location, sight or ID.
 */
package me.lansabex.advancedgui.manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.commands.CommandHandler;
import me.lansabex.advancedgui.shaded.com.google.gson.JsonArray;
import me.lansabex.advancedgui.shaded.com.google.gson.JsonElement;
import me.lansabex.advancedgui.shaded.com.google.gson.JsonObject;
import me.lansabex.advancedgui.shaded.com.google.gson.JsonPrimitive;
import me.lansabex.advancedgui.utils.GuiInstance;
import me.lansabex.advancedgui.utils.GuiLocation;
import me.lansabex.advancedgui.utils.GuiWallInstance;
import me.lansabex.advancedgui.utils.Layout;
import me.lansabex.advancedgui.utils.VersionMediator;
import me.lansabex.advancedgui.utils.events.GuiWallInstanceRegisterEvent;
import me.lansabex.advancedgui.utils.events.GuiWallInstanceUnregisterEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class GuiWallManager {

    private static final String JSON_DATA_KEY = "guiInstances";

    private static GuiWallManager instance = null;

    public static GuiWallManager getInstance() {
        return instance == null ? instance = new GuiWallManager() : instance;
    }

    /**
     * The asynchronous standby task iterates this list while registration on other threads can
     * change it. A copy-on-write list gives each iteration its own snapshot, so neither side
     * throws.
     */
    private final List<GuiWallInstance> guiInstances = new CopyOnWriteArrayList<>();
    private BukkitTask standbyRenderTask;

    public static final int SIGHT_RADIUS = 2500;

    public void setup() {
        JsonArray instancesData = AdvancedGUI.getInstance().getData().getAsJsonArray(JSON_DATA_KEY);
        if(instancesData == null) {
            instancesData = new JsonArray();
            AdvancedGUI.getInstance().getData().add(JSON_DATA_KEY, instancesData);
            // An empty array is saved at once, so later registrations always find the key in the
            // data.
            AdvancedGUI.getInstance().saveData();
        }

        instancesData.forEach(instanceData -> {
            JsonObject json = instanceData.getAsJsonObject();

            int id = json.get("id").getAsInt();
            // Entries without a radius default to the radius of a placement without one.
            int radius = (json.has("radius") ? json.get("radius").getAsInt() : CommandHandler.DEFAULT_ACTIVATION_RADIUS);
            // The layout is found by exact, case-sensitive name.
            Layout layout = LayoutManager.getInstance().getLayout(json.get("layout").getAsString());

            // A skipped entry stays in the stored data, so it is tried again on the next setup.
            if(layout == null) {
                System.err.println("Layout not found for gui instance: " + json);
                return;
            }

            GuiLocation location;
            try {
                location = GuiLocation.parse(json.get("location").getAsString());
            } catch (Exception e) {
                System.err.println("Error while loading location of GUI instance #"+id+" ("+e.getMessage()+")");
                return;
            }

            // The array length follows the layout's frame count; stored IDs beyond it are left out.
            // With reframing on start, the stored IDs are dropped and null is passed instead.
            int[] mapIds = new int[layout.getSize().getFrameCount()];
            JsonArray mapIdArray = json.getAsJsonArray("mapIDs");
            // A stored array shorter than the frame count leaves the remaining slots at 0. For
            // example, four frames with two stored IDs a and b give [a, b, 0, 0].
            for (int i = 0; i < mapIdArray.size() && i < mapIds.length; i++) {
                mapIds[i] = mapIdArray.get(i).getAsInt();
            }

            if(AdvancedGUI.getInstance().getConfigOptions().isReframeOnStart()) {
                mapIds = null;
            }

            // save is false because this entry is already in the stored data, and saving would
            // append it again. Fresh IDs from reframing replace the stored ones in that entry.
            GuiWallInstance instance = new GuiWallInstance(id, layout, radius, location, mapIds);
            // json is the element inside the stored array itself, so replacing its mapIDs here
            // changes what the next saveData writes.
            if(mapIds == null) {
                JsonArray freshIds = new JsonArray();
                Arrays.stream(instance.getMapIDs()).forEach(freshIds::add);
                json.add("mapIDs", freshIds);
            }
            registerInstance(instance, false);
        });
        // One save covers all entries rewritten with fresh IDs during this load.
        if(AdvancedGUI.getInstance().getConfigOptions().isReframeOnStart()) {
            AdvancedGUI.getInstance().saveData();
        }

        // This runs off the main thread, first after 20 ticks and then every 20 ticks. sendCount
        // is reset at the start of each pass, before any instance draws.
        standbyRenderTask = Bukkit.getScheduler().runTaskTimerAsynchronously(AdvancedGUI.getInstance(), () -> {
            GuiInstance.sendCount = 0;
            guiInstances.forEach(instance -> {
                // Only players in the wall's own world are considered. Players already interacting
                // with this wall are left out and get no standby frame.
                List<Player> players = instance.getLocation().getWorld().getPlayers().stream()
                        .filter(player -> instance.isInSight(player.getLocation()) && !instance.isInteracting(player))
                        .collect(Collectors.toList());

                instance.displayStandbyScreen(players);
            });
        }, 20, 20);

    }

    public void shutdown() {
        standbyRenderTask.cancel();
        // With delete false, the stored entries and the item frames' contents are kept, so a later
        // setup can restore the same walls.
        new ArrayList<>(guiInstances).forEach(instance -> unregisterInstance(instance, false));
    }

    public void registerInstance(GuiWallInstance instance, boolean save) {
        guiInstances.add(instance);
        Bukkit.getServer().getPluginManager().callEvent(new GuiWallInstanceRegisterEvent(instance));

        // Online players already inside the activation area start interacting as soon as the wall
        // is registered.
        Bukkit.getOnlinePlayers().stream().filter(player -> instance.isInArea(player.getLocation())).forEach(instance::startInteraction);

        if(save) {
            // The fields written here are exactly the ones setup reads back. The location string
            // must therefore be one that GuiLocation.parse accepts.
            JsonArray instancesData = AdvancedGUI.getInstance().getData().getAsJsonArray(JSON_DATA_KEY);
            JsonObject object = new JsonObject();
            object.addProperty("id", instance.getId());
            object.addProperty("radius", instance.getActivationRadius());
            object.addProperty("layout", instance.getLayout().getName());
            object.addProperty("location", instance.getLocation().toString());
            JsonArray array = new JsonArray();
            for (int mapID : instance.getMapIDs())
                array.add(new JsonPrimitive(mapID));
            object.add("mapIDs", array);
            instancesData.add(object);

            AdvancedGUI.getInstance().saveData();
        }
    }

    public void unregisterInstance(GuiWallInstance instance, boolean delete) {
        guiInstances.remove(instance);
        Bukkit.getServer().getPluginManager().callEvent(new GuiWallInstanceUnregisterEvent(instance));
        // The instance is disposed whether or not it is deleted.
        instance.dispose();

        if(delete) {
            // On delete, every frame is emptied and made visible again.
            instance.queryItemFrames().forEach(container -> {
                container.getItemFrame().setItem(null);
                VersionMediator.changeItemFrameVisibility(container.getItemFrame(), true);
            });

            JsonArray instancesData = AdvancedGUI.getInstance().getData().getAsJsonArray(JSON_DATA_KEY);
            JsonElement element = null;
            // The first stored entry with a matching id is removed. If none matches, element stays
            // null and nothing is removed.
            for (JsonElement instanceData : instancesData) {
                if(instanceData.getAsJsonObject().get("id").getAsInt() == instance.getId()){
                    element = instanceData;
                    break;
                }
            }
            instancesData.remove(element);

            AdvancedGUI.getInstance().saveData();
        }
    }

    public List<GuiWallInstance> getActiveInstances(Player player) {
        return guiInstances.stream().filter(instance -> instance.isInteracting(player)).collect(Collectors.toList());
    }

    public List<GuiWallInstance> getActiveInstances(Location location) {
        return guiInstances.stream().filter(instance -> instance.isInArea(location)).collect(Collectors.toList());
    }

    public List<GuiWallInstance> getInSightInstances(Location location) {
        return guiInstances.stream().filter(instance -> instance.isInSight(location)).collect(Collectors.toList());
    }

    public synchronized int getNextId() {
        // Returns the highest live id plus one, or 1 when there are no instances. For example, ids
        // 1 and 4 give 5.
        return guiInstances.stream().map(GuiWallInstance::getId).max(Integer::compareTo).orElse(0) + 1;
    }

    public List<GuiWallInstance> getActiveInstances() {
        // Callers get the live list itself. Changes made through it bypass the events and the
        // stored data.
        return guiInstances;
    }

    public GuiWallInstance getActiveInstance(int id) {
        return guiInstances.stream().filter(instance -> instance.getId() == id).findAny().orElse(null);
    }

    public GuiWallInstance getActiveInstance(Location location) {
        Vector vector = location.toVector();
        // Returns the first wall whose bounding box contains the point, or null if no wall does.
        return guiInstances.stream().filter(instance -> instance.getBoundingBox().contains(vector)).findAny().orElse(null);
    }

}
