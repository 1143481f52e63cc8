/*
 * A Bukkit event that holds the interaction a player is leaving, its GUI instance and the player;
 * the three fields are set once in the constructor and only read afterwards.
 */
package me.lansabex.advancedgui.utils.events;

import me.lansabex.advancedgui.utils.GuiInstance;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class GuiInteractionExitEvent extends Event {

	/**
	 * This list is static, so every instance and the static getHandlerList give Bukkit the same
	 * list of registered listeners for this event type.
	 */
	private static final HandlerList handlers = new HandlerList();

	private final Interaction interaction;
	private final GuiInstance guiInstance;
	private final Player player;

	public GuiInteractionExitEvent(Interaction interaction, GuiInstance guiInstance, Player player) {
		this.interaction = interaction;
		this.guiInstance = guiInstance;
		this.player = player;
	}

	public Interaction getInteraction() {
		return interaction;
	}

	public GuiInstance getGuiInstance() {
		return guiInstance;
	}

	public Player getPlayer() {
		return player;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
