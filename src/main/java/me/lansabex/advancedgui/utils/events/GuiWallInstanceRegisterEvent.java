/*
 * A Bukkit event that carries one GUI instance being registered as a wall instance; the instance
 * is fixed at construction.
 */
package me.lansabex.advancedgui.utils.events;

import me.lansabex.advancedgui.utils.GuiInstance;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class GuiWallInstanceRegisterEvent extends Event {

	/**
	 * It is shared by getHandlers and the static getHandlerList, so every listener registered for
	 * this class receives each event.
	 */
	private static final HandlerList handlers = new HandlerList();

	private final GuiInstance guiInstance;

	public GuiWallInstanceRegisterEvent(GuiInstance guiInstance) {
		this.guiInstance = guiInstance;
	}

	public GuiInstance getGuiInstance() {
		return guiInstance;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
