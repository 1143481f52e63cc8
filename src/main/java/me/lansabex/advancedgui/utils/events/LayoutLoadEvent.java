/*
 * A Bukkit event that gives listeners a loaded Layout; the layout is set in the constructor and
 * only read afterwards.
 */
package me.lansabex.advancedgui.utils.events;

import me.lansabex.advancedgui.utils.Layout;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class LayoutLoadEvent extends Event {

	/**
	 * This is the static handler list that both getHandlers and getHandlerList return.
	 */
	private static final HandlerList handlers = new HandlerList();

	private final Layout layout;

	public LayoutLoadEvent(Layout layout) {
		this.layout = layout;
	}

	public Layout getLayout() {
		return layout;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
