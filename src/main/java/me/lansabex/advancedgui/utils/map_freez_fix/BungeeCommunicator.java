/*
 * Passes a player name and an id between servers over the "advancedgui:fix" plugin channel,
 * registering the channel in both directions on construction and unregistering it in dispose. The
 * packet buffer map is shared with the owner. While a player has an entry in it, send is skipped,
 * and an incoming message about that player removes the entry and replays its packets after the
 * callback.
 */
package me.lansabex.advancedgui.utils.map_freez_fix;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import me.lansabex.advancedgui.AdvancedGUI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.jetbrains.annotations.NotNull;

/**
 * Sends and receives a player name plus an int on the plugin channel; a received pair goes to
 * fixPlayer, which has the walls rerendered, then buffered packets are resent.
 */
public class BungeeCommunicator implements PluginMessageListener {

	private final String CHANNEL = "advancedgui:fix";
	private final Map<Player, List<PacketContainer>> bungeePacketBuffer;
	private final BiConsumer<Player, Integer> fixPlayer;

	public BungeeCommunicator(Map<Player, List<PacketContainer>> bungeePacketBuffer, BiConsumer<Player, Integer> fixPlayer) {
		this.bungeePacketBuffer = bungeePacketBuffer;
		this.fixPlayer = fixPlayer;
		Bukkit.getServer().getMessenger().registerOutgoingPluginChannel(AdvancedGUI.getInstance(), CHANNEL);
		Bukkit.getServer().getMessenger().registerIncomingPluginChannel(AdvancedGUI.getInstance(), CHANNEL, this);
	}

	@Override
	public void onPluginMessageReceived(@NotNull String channel, @NotNull Player msgPlayer, @NotNull byte[] message) {
		if (!channel.equals(CHANNEL)) {
			return;
		}
		ByteArrayDataInput input = ByteStreams.newDataInput(message);
		String playerName = input.readUTF();
		int nextId = input.readInt();
		// The name is looked up only among players online on this server, and a name with no match
		// makes the message do nothing.
		Player target = Bukkit.getPlayerExact(playerName);
		if (target != null) {
			fixPlayer.accept(target, nextId);
			// Removing the entry ends buffering for this player, so send works for them again
			// afterwards.
			List<PacketContainer> packetBuffer = bungeePacketBuffer.remove(target);
			if (packetBuffer != null && !packetBuffer.isEmpty()) {
				packetBuffer.forEach(container -> {
					try {
						// The true flag lets packet listeners process the resent packet, so
						// PacketIdMapper remaps its map id under the player's new mapping.
						ProtocolLibrary.getProtocolManager().sendServerPacket(target, container, true);
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				});
			}
		}
	}

	public void send(Player player, int nextId) {
		if (this.bungeePacketBuffer.containsKey(player)) {
			return;
		}
		ByteArrayDataOutput output = ByteStreams.newDataOutput();
		output.writeUTF(player.getName());
		output.writeInt(nextId);
		// A plugin message needs an online player's connection to travel, so another player is
		// preferred over the one the message is about, and that player is used only when no one
		// else is online.
		Player sender = Bukkit.getOnlinePlayers().stream().filter(p -> !p.equals(player)).findAny().orElse(null);
		if (sender == null) {
			sender = player;
		}
		sender.sendPluginMessage(AdvancedGUI.getInstance(), CHANNEL, output.toByteArray());
	}

	public void dispose() {
		Bukkit.getServer().getMessenger().unregisterOutgoingPluginChannel(AdvancedGUI.getInstance());
		Bukkit.getServer().getMessenger().unregisterIncomingPluginChannel(AdvancedGUI.getInstance());
	}

}
