/*
 * Drives per-player rendering of a layout onto one or more maps. startInteraction gives each
 * player a fresh interaction. The asynchronous timer in startRendering asks each interaction for a
 * state string built from its component tree and the subclass's cursor. When neither the state nor
 * the cursor icon changed, nothing is sent. Otherwise the layout renders the state through its
 * cache, and sendRenderData sends map packets through ProtocolLib, skipping frames identical to
 * the previous state's cached frames. lastState and lastCursorPosition are shared between the
 * render task and main-thread calls such as endInteraction and rerender.
 */
package me.lansabex.advancedgui.utils;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.BiFunction;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.manager.LayoutManager;
import me.lansabex.advancedgui.utils.events.GuiInteractionBeginEvent;
import me.lansabex.advancedgui.utils.events.GuiInteractionExitEvent;
import me.lansabex.advancedgui.utils.interactions.Interaction;
import me.lansabex.advancedgui.utils.interactions.SoloInteraction;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.map.MapView;
import org.bukkit.scheduler.BukkitTask;

public abstract class GuiInstance {

    /**
     * Counts the map packets sent by all instances together. It is incremented under the class
     * lock because the render tasks of different instances run on async threads.
     */
    public static int sendCount = 0;

    protected final Layout layout;
    /**
     * Holds one interaction per player. It is a concurrent map because the render task iterates it
     * while players join and leave from other threads.
     */
    protected final ConcurrentMap<Player, Interaction> interactions = new ConcurrentHashMap<>();
    /**
     * Both maps hold what was last sent to each player. A missing entry forces a full redraw on
     * the next tick. The render task and the main thread both change them.
     */
    protected final Map<Player, String>    lastState           = Collections.synchronizedMap(new HashMap<>());
    protected final Map<Player, GuiPoint> lastCursorPosition = Collections.synchronizedMap(new HashMap<>());

    protected BukkitTask renderTask;

    /**
     * Holds one map ID per frame, in the layout's frame order. It may stay null until a subclass
     * assigns it, and the render loop skips its ticks while it is null.
     */
    private int[] mapIDs;
    protected final boolean showCursor;

    protected GuiType type;

    public GuiInstance(Layout layout, int[] mapIDs, boolean showCursor, GuiType type) {
        this.layout = layout;
        this.setMapIDs(mapIDs);
        this.showCursor = showCursor;
        this.type = type;
    }

    public abstract GuiPoint getCursor(Player player);

    public int[] getMapIDs() {
        return mapIDs;
    }

    /**
     * Registers every ID with the LayoutManager as well as storing the array, so subclasses set
     * IDs through here rather than through the field.
     */
    protected void setMapIDs(int[] mapIDs) {
        this.mapIDs = mapIDs;
        if(mapIDs != null) {
            for (int mapID : mapIDs) {
                LayoutManager.getInstance().addManagedMapID(mapID);
            }
        }
    }

    public Layout getLayout() {
        return layout;
    }

    public GuiType getType() {
        return type;
    }

    public void startInteraction(Player player) {
        // Each player starts from a new interaction built on the layout's template tree, so
        // players do not share interaction state.
        Interaction interaction = new SoloInteraction(layout, layout.getTemplateComponentTree());

        interaction.join(player);
        interactions.put(player, interaction);
        Bukkit.getServer().getPluginManager().callEvent(new GuiInteractionBeginEvent(interaction, this, player));
    }

    public void endInteraction(Player player) {
        // The cached state and cursor are dropped even when the player had no interaction, so a
        // later start redraws every frame.
        Interaction interaction = interactions.remove(player);
        lastState.remove(player);
        lastCursorPosition.remove(player);

        if(interaction != null) {
            interaction.quit(player);
            Bukkit.getServer().getPluginManager().callEvent(new GuiInteractionExitEvent(interaction, this, player));
        }
    }

    protected void startRendering() {
        // Runs off the main thread every tick, starting after 5 ticks. The returned task is kept
        // so dispose can cancel it.
        renderTask = Bukkit.getScheduler().runTaskTimerAsynchronously(AdvancedGUI.getInstance(), () -> {
            if(mapIDs == null) {
                return;
            }
            interactions.forEach((player, interaction) -> {
                GuiPoint cursor = getCursor(player);
                String state = interaction.getComponentTree().getState(player, cursor);

                // Recorded before rendering in one step with the read, so a rerender that removes
                // the entry meanwhile still forces the next full redraw.
                String lastState = this.lastState.put(player, state);
                GuiPoint lastCursorPosition = this.lastCursorPosition.get(player);

                GuiPoint cursorPosition = null;

                if(this.showCursor) {
                    GuiPoint cursorOffset = AdvancedGUI.getInstance().getConfigOptions().getCursorOffset();

                    // Turns a 0..127 map pixel into the -128..126 icon coordinate range; for
                    // example, x 64 becomes 0 and x 127 becomes 126.
                    byte parsedX = (byte) (cursor.getX() * 2 - 128);
                    byte parsedY = (byte) (cursor.getY() * 2 - 128);

                    // The offset is added only when the sum still fits in a byte. With an offset
                    // of 2, 124 becomes 126, but 126 stays 126 instead of wrapping around.
                    if(parsedX < 128 - cursorOffset.getX() && parsedX >= -128 - cursorOffset.getX()) {
                        parsedX += cursorOffset.getX();
                    }
                    if(parsedY < 128 - cursorOffset.getY() && parsedY >= -128 - cursorOffset.getY()) {
                        parsedY += cursorOffset.getY();
                    }
                    cursorPosition = new GuiPoint(parsedX, parsedY);
                    this.lastCursorPosition.put(player, cursorPosition);
                }

                boolean sameState = state.equals(lastState);
                // With showCursor false, cursorPosition stays null, and the short circuit keeps
                // equals from being called on it.
                boolean moved = showCursor && !cursorPosition.equals(lastCursorPosition);

                if(!moved && sameState) return;

                // The previous state's frames are looked up to skip unchanged maps, and a cache miss
                // means every map is resent.
                byte[][] renderData = layout.render(player, interaction, cursor, state);
                byte[][] cachedRenderData = lastState != null ? layout.getCachedRenderData(lastState) : null;

                sendRenderData(player, renderData, cachedRenderData, cursorPosition, moved);
            });
        }, 5L, 1L);
    }

    /**
     * Sends one map packet per frame whose bytes differ from cachedRenderData, or for every frame
     * when cachedRenderData is null or the cursor moved. Frames that match the cache but are
     * resent for a cursor move carry an empty pixel array along with the icon. Both arrays are
     * indexed by frame in the same order as mapIDs.
     */
    protected void sendRenderData(Player target, byte[][] renderData, byte[][] cachedRenderData, GuiPoint cursorPosition, boolean movedCursor) {
        BiFunction<Integer, Player, Integer> mapIdConverter = AdvancedGUI.getInstance().getMapIdConverter();
        for (int i = 0; i < renderData.length; i++) {
            boolean sameAsCached = false;
            if(cachedRenderData != null) {
                byte[] data = renderData[i];
                sameAsCached = true;
                // Compares byte by byte and stops at the first difference, so a frame only counts
                // as unchanged when every byte matches.
                for (int j = 0; j < data.length; j++) {
                    if(data[j] != cachedRenderData[i][j]) {
                        sameAsCached = false;
                        break;
                    }
                }
            }

            if(!sameAsCached || movedCursor) {

                PacketContainer packet = new PacketContainer(PacketType.Play.Server.MAP);
                int mapID = mapIDs[i];
                if(mapIdConverter != null && type == GuiType.WALL) {
                    // The converter may replace a wall's ID per player, as it does for the maps in
                    // its item frames; a held map keeps its own ID.
                    mapID = mapIdConverter.apply(mapID, target);
                }
                synchronized (GuiInstance.class) {
                    sendCount++;
                }

                // With no cursor position, as for walls and the standby screen, the empty icon is
                // written instead of a cursor icon.
                VersionMediator.writeMapPacket(packet, mapID, cursorPosition == null ? VersionMediator.getEmptyMapIcon() : VersionMediator.getMapIcon((byte) cursorPosition.getX(), (byte) cursorPosition.getY()), sameAsCached ? new byte[0] : renderData[i]);

                try {
                    // The false argument is ProtocolLib's filters flag, so the packet is sent
                    // without passing through packet listeners.
                    ProtocolLibrary.getProtocolManager().sendServerPacket(target, packet, false);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected int generateMapID() {
        // Creates the map in the world named "world" when it exists, and otherwise in the first
        // loaded world.
        World world = Bukkit.getWorld("world");
        MapView map = Bukkit.createMap(world == null ? Bukkit.getWorlds().get(0) : world);
        // center the map view far outside of any reachable area
        map.setCenterX(Integer.MAX_VALUE);
        map.setCenterZ(Integer.MAX_VALUE);

        // Leaves the map with no renderers, so its content comes only from the packets this class
        // sends.
        map.getRenderers().forEach(map::removeRenderer);

        return VersionMediator.getMapViewID(map);
    }

    public boolean isInteracting(Player player) {
        return interactions.containsKey(player);
    }

    public Interaction getInteraction(Player player) {
        return interactions.get(player);
    }

    public void dispose() {
        // Must follow startRendering, since renderTask is null before it runs.
        renderTask.cancel();
    }

    public void rerender(Player player) {
        // Dropping the saved state makes the next tick treat the state as changed. With no
        // previous state to look up cached frames, every frame is resent.
        lastState.remove(player);
    }

    public enum GuiType {
        WALL,HAND_HELD
    }

}
