package me.lansabex.advancedgui.utils;

import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.ItemStack;

/**
 * An item frame of a wall GUI with its column x and row y in the grid.
 */
public class FrameContainer {

    private final ItemFrame itemFrame;
    private final int x;
    private final int y;

    public FrameContainer(ItemFrame itemFrame, int x, int y) {
        this.itemFrame = itemFrame;
        this.x = x;
        this.y = y;
    }

    public ItemFrame getItemFrame() {
        return itemFrame;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Hangs the filled map with the given ID in the frame.
     */
    public void activate(int mapID, Direction direction) {
        ItemStack item = new ItemStack(VersionMediator.getFilledMap(), 1);
        VersionMediator.setMapID(item, mapID);
        itemFrame.setItem(item);
    }
}
