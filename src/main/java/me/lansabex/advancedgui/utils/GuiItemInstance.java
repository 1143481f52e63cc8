/*
 * Shows a GUI on a single hand-held map whose cursor follows head movement. Pitch sets the row,
 * and changes in yaw move the column, with each player's last yaw and column kept between ticks.
 * Instances always show the cursor and render through the base class's loop, which each
 * constructor starts.
 */
package me.lansabex.advancedgui.utils;

import java.util.HashMap;
import java.util.Map;

import me.lansabex.advancedgui.AdvancedGUI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class GuiItemInstance extends GuiInstance {
//I do not declare any fields like 'mapID' here this is already done by the GuiInstance

    private Map<Player, CursorState> lastCursor = new HashMap<>();

    /**
     * Creates the item instance with a newly generated map ID
     */
    public GuiItemInstance(Layout layout) {
        super(layout, null, true, GuiType.HAND_HELD);
        // generateMapID is an instance method, so the ID can only be created after super has run
        // with null IDs.
        this.setMapIDs(new int[] { this.generateMapID() });
        if(AdvancedGUI.getInstance().getConfigOptions().isInstantWorldSave()) {
            Bukkit.getWorlds().get(0).save();
        }
        startRendering();
    }

    /**
     * Creates the item instance for an existing map ID
     */
    public GuiItemInstance( Layout layout, Integer mapID) {
        super(layout, new int[] { mapID }, true, GuiType.HAND_HELD);
        startRendering();
    }

    /**
     * Returns the single map ID used by this item
     */
    public int getMapID() {
        return this.getMapIDs()[0];
    }

    /**
     * Called by the render task every tick for each interacting player. For example, a last yaw of
     * 10 and a new yaw of 20 give a difference of -10, so the column moves from 64 to about 70.67
     * and 70 is returned.
     */
    @Override
    public GuiPoint getCursor(Player player){

        Location location = player.getLocation();
        int y = 0;
        // A pitch of 45 or less, a level or upward gaze, leaves the cursor on the top row.
        if(location.getPitch() > 45) {

            // maps a pitch of 45..90 degrees onto 0..127
            y += (int)(2.8222222222222224*(location.getPitch()-45f));
        }

        CursorState lastCursor = this.lastCursor.get(player);

        if(lastCursor == null) {
            lastCursor = new CursorState(location.getYaw(), 64);
            this.lastCursor.put(player, lastCursor);
        }

        float yaw = location.getYaw();
        float yawDifference = lastCursor.yaw-yaw%360f;

        if(yawDifference<-180f) {
            // A jump across the yaw wrap-around is replaced by a fixed step of 2 degrees instead
            // of its real size.
            yawDifference=2f;
        }else if(yawDifference>180f) {
            yawDifference=-2f;
        }

        lastCursor.x -= yawDifference/1.5;

        // Clamps the column to the map's 0..127 pixel range, so large turns pin the cursor to an
        // edge.
        if(lastCursor.x < 0 ) {
            lastCursor.x = 0;
        }else if(lastCursor.x > 127) {
            lastCursor.x = 127;
        }

        lastCursor.yaw = yaw;

        return new GuiPoint((int)(lastCursor.x), y);
    }

    @Override
    public void endInteraction(Player player) {
        super.endInteraction(player);
        // Also forgets the tracked yaw and column, so the next interaction starts centered at
        // column 64.
        lastCursor.remove(player);
    }

    public ItemStack createItem() {
        ItemStack item = new ItemStack(VersionMediator.getFilledMap(), 1);
        VersionMediator.setMapID(item, this.getMapID());

        return item;
    }

    private static class CursorState {

        float yaw;
        double x;

        public CursorState(float yaw, double x) {
            this.yaw = yaw;
            this.x = x;
        }

    }

}
