package me.lansabex.advancedgui.utils;

import me.lansabex.advancedgui.utils.events.LayoutLoadEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * LayoutExtensions process layouts after they are
 * loaded natively into Bukkit memory and ready for
 * interactions to be displayed to players.
 * Logic of the particular layout extensions are implemented
 * as Bukkit EventHandlers that are registered by the extensions
 * and called when layouts are loaded.
 * This is most commonly used for resources that require
 * layouts to be loaded into Bukkit memory to be loaded.
 */
public interface LayoutExtension extends Listener {

    /**
     * An AdvancedGUI is loading.
     * This is most commonly used for resources that require
     * a layout to be loaded into Bukkit memory to process.
     *
     * @param event The LayoutLoadEvent being called.
     */
    @EventHandler
    void onLayoutLoad(LayoutLoadEvent event);

}
