/*
 * A ProtocolLib listener on outgoing entity metadata packets that replaces the map id of a managed
 * filled-map item with the id the converter gives for the receiving player. It edits a deep clone
 * and sends that clone in place of the original. When the player has a buffer list, it also stores
 * a copy of the unmodified packet there.
 */
package me.lansabex.advancedgui.utils.map_freez_fix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import java.util.List;
import java.util.Map;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.manager.LayoutManager;
import me.lansabex.advancedgui.utils.VersionMediator;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PacketIdMapper extends PacketAdapter {

	private final Map<Player, List<PacketContainer>> bungeePacketBuffer;

	public PacketIdMapper(Map<Player, List<PacketContainer>> bungeePacketBuffer) {
		super(AdvancedGUI.getInstance(),
				ListenerPriority.NORMAL,
				PacketType.Play.Server.ENTITY_METADATA);
		this.bungeePacketBuffer = bungeePacketBuffer;
	}

	public void onPacketSending(PacketEvent event) {
		if (event.getPacketType() == PacketType.Play.Server.ENTITY_METADATA) {
			PacketContainer orgPacket = event.getPacket();
			// Working on a copy leaves orgPacket unchanged, so the buffered copy below keeps the
			// original map id.
			PacketContainer container = orgPacket.deepClone();
			List<WrappedWatchableObject> watchables = container.getWatchableCollectionModifier().read(0);
			if (watchables == null) {
				return;
			}

			// Only the watchable at index 8 is checked, and if it holds no ItemStack the packet
			// goes out unchanged.
			WrappedWatchableObject itemObject = watchables.stream().filter(w -> w.getIndex() == 8).findAny().orElse(null);
			if (itemObject == null || !(itemObject.getValue() instanceof ItemStack)) {
				return;
			}

			ItemStack value = (ItemStack) itemObject.getValue();
			if (value.getType() != VersionMediator.getFilledMap()) {
				return;
			}

			int mapID = VersionMediator.getMapID(value);
			// Map ids that the layout manager does not manage are left as they are.
			if (!LayoutManager.getInstance().isManagedMapID(mapID)) {
				return;
			}

			int newID = AdvancedGUI.getInstance().getMapIdConverter().apply(mapID, event.getPlayer());
			VersionMediator.setMapID(value, newID);
			List<PacketContainer> buffer = this.bungeePacketBuffer.get(event.getPlayer());
			if (buffer != null) {
				buffer.add(orgPacket.deepClone());
			}
			event.setPacket(container);
		}
	}
}
