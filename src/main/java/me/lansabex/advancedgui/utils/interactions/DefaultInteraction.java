/*
 * An Interaction that keeps no players: join and quit do nothing, contains is always false, and
 * getMetadata returns one shared empty store, while isDefaultInteraction returns true to set it
 * apart from player-bound interactions.
 */
package me.lansabex.advancedgui.utils.interactions;

import java.util.function.Function;

import me.lansabex.advancedgui.utils.Layout;
import me.lansabex.advancedgui.utils.components.GroupComponent;

import org.bukkit.entity.Player;

public class DefaultInteraction extends Interaction {

	/**
	 * A single EmptyMetadata is shared by every DefaultInteraction, since none of them stores data
	 * of its own.
	 */
	private static final Metadata EMPTY_METADATA = new EmptyMetadata();

	public DefaultInteraction(Layout layout, GroupComponent templateComponentTree) {
		super(layout, templateComponentTree);
	}

	public DefaultInteraction(Layout layout, Function<Interaction, GroupComponent> componentTreeGenerator) {
		super(layout, componentTreeGenerator);
	}

	public void join(Player player) {
	}

	public void quit(Player player) {
	}

	public boolean contains(Player player) {
		return false;
	}

	public boolean isDefaultInteraction() {
		return true;
	}

	@Override
	public Metadata getMetadata() {
		return EMPTY_METADATA;
	}

}
