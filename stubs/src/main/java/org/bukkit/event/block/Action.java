// Stand-in for the Bukkit API: what a PlayerInteractEvent was.
package org.bukkit.event.block;

public enum Action {
    /**
     * No block-click actions here, unlike Bukkit, which also has LEFT_CLICK_BLOCK and
     * RIGHT_CLICK_BLOCK.
     */
    LEFT_CLICK_AIR, RIGHT_CLICK_AIR, PHYSICAL
}
