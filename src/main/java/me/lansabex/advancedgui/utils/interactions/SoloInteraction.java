/*
 * An Interaction bound to at most one player at a time: join takes the player and requests that
 * player's metadata for the layout's metadata group, and quit clears the slot and releases that
 * metadata again, keyed by the player's UUID string.
 */
package me.lansabex.advancedgui.utils.interactions;

import me.lansabex.advancedgui.manager.LocalMetadataManager;
import me.lansabex.advancedgui.utils.Layout;
import me.lansabex.advancedgui.utils.components.GroupComponent;

import org.bukkit.entity.Player;

public class SoloInteraction extends Interaction {

	private Player player = null;
	private Metadata metadata;

	public SoloInteraction(Layout layout, GroupComponent templateComponentTree) {
		super(layout, templateComponentTree);
	}

	@Override
	public void join(Player player) {
		if (this.player != null) {
			// A second join before a quit is refused, so the held player and metadata are never
			// replaced.
			throw new IllegalArgumentException("SoloInteractions can only hold one player");
		}
		this.player = player;
		this.metadata = LocalMetadataManager.getInstance().requestMetadata(player.getUniqueId().toString(), this.layout.getMetadataGroupName());
	}

	@Override
	public void quit(Player player) {
		this.player = null;
		LocalMetadataManager.getInstance().releaseMetadata(player.getUniqueId().toString(), this.layout.getMetadataGroupName());
	}

	@Override
	public boolean contains(Player player) {
		return player.equals(this.player);
	}

	@Override
	public Metadata getMetadata() {
		return this.metadata;
	}
}
