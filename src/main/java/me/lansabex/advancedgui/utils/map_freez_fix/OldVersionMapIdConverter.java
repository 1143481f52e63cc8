/*
 * Rewrites map ids per player so that, after a respawn or a world change, managed maps are shown
 * under fresh ids. PacketIdMapper calls apply for each outgoing managed map id. apply records the
 * highest id each player has seen and, once fixPlayer has given that player an IdMapper,
 * translates ids through it. In bungee mode, the highest seen ids are exchanged over the plugin
 * channel, and outgoing map packets of newly joined players are buffered for a replay.
 */
package me.lansabex.advancedgui.utils.map_freez_fix;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.manager.GuiWallManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class OldVersionMapIdConverter implements BiFunction<Integer, Player, Integer>, Listener {

	/**
	 * This is the lower bound for remapped ids: fixPlayer starts at whichever is larger, this
	 * value or one past the highest id the player has seen.
	 */
	private static final int VIRTUAL_ID_START = 5000;

	private final PacketIdMapper packetIdMapper;
	private final boolean isBungee;
	private BungeeCommunicator bungeeCommunicator;

	/**
	 * Both maps are keyed by Player objects, and a player's entries are removed on quit.
	 */
	private final Map<Player, Integer> playerHighestSeen = new HashMap<>();
	private final Map<Player, IdMapper> playerMapper = new HashMap<>();

	private final Map<Player, List<PacketContainer>> bungeePacketBuffer = new HashMap<>();

	public OldVersionMapIdConverter() {
		this.isBungee = AdvancedGUI.getInstance().getConfigOptions().isFreezeFixBungee();
		Bukkit.getPluginManager().registerEvents(this, AdvancedGUI.getInstance());
		this.packetIdMapper = new PacketIdMapper(this.bungeePacketBuffer);
		ProtocolLibrary.getProtocolManager().addPacketListener(this.packetIdMapper);
		if (this.isBungee) {
			// When a message arrives, the received id becomes the player's highest seen before
			// fixPlayer runs, so the new ids start above it.
			this.bungeeCommunicator = new BungeeCommunicator(this.bungeePacketBuffer, (player, highest) -> {
				this.playerHighestSeen.put(player, highest);
				this.fixPlayer(player);
			});
			new BukkitRunnable() {
				@Override
				public void run() {
					Collection<? extends Player> onlinePlayers = Bukkit.getOnlinePlayers();
					// Every 60 ticks, after a first delay of 60 ticks, and only when exactly one
					// player is online, that player's highest seen id plus 13 is sent out,
					// provided one is recorded.
					if (onlinePlayers.size() == 1) {
						Player p = onlinePlayers.stream().findAny().get();
						if (OldVersionMapIdConverter.this.playerHighestSeen.containsKey(p)) {
							OldVersionMapIdConverter.this.bungeeCommunicator.send(p, OldVersionMapIdConverter.this.playerHighestSeen.get(p) + 13);
						}
					}
				}
			}.runTaskTimer(AdvancedGUI.getInstance(), 60L, 60L);
		}
	}

	public Integer apply(Integer orgId, Player player) {
		IdMapper mapper = this.playerMapper.get(player);
		Integer highestSeen = this.playerHighestSeen.getOrDefault(player, 0);
		// Without a mapper, the original id passes through unchanged but can still raise the
		// highest seen id.
		int id = mapper == null ? orgId : mapper.map(orgId);
		if (id > highestSeen) {
			this.playerHighestSeen.put(player, id);
		}
		return id;
	}

	@EventHandler(priority = EventPriority.LOW)
	public void onJoin(PlayerJoinEvent event) {
		if (this.isBungee) {
			// An empty list makes PacketIdMapper store copies of this player's outgoing map
			// packets and makes send skip the player; the entry is dropped after 60 ticks unless
			// an incoming channel message removes it sooner.
			this.bungeePacketBuffer.put(event.getPlayer(), new ArrayList<>());
			Bukkit.getScheduler().runTaskLater(AdvancedGUI.getInstance(), () -> this.bungeePacketBuffer.remove(event.getPlayer()), 60);
		}
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent event) {
		this.playerMapper.remove(event.getPlayer());
		Integer highestSeen = this.playerHighestSeen.remove(event.getPlayer());
		if (this.bungeeCommunicator != null && highestSeen != null) {
			// The id sent on is one past the highest id this player saw on this server.
			this.bungeeCommunicator.send(event.getPlayer(), highestSeen + 1);
		}
	}

	@EventHandler
	public void onRespawn(PlayerRespawnEvent event) {
		this.fixPlayer(event.getPlayer());
	}

	@EventHandler
	public void onWorldChange(PlayerChangedWorldEvent event) {
		this.fixPlayer(event.getPlayer());
	}

	private void fixPlayer(Player player) {
		// Example: a highest seen id of 4200 gives max(4201, 5000) = 5000, and a highest seen id
		// of 6000 gives 6001.
		int startId = Math.max(this.playerHighestSeen.getOrDefault(player, 0) + 1, VIRTUAL_ID_START);
		this.playerMapper.put(player, new IdMapper(startId));
		// After 20 ticks, every active wall instance rerenders for this player under the new ids.
		Bukkit.getScheduler().runTaskLater(AdvancedGUI.getInstance(), () -> GuiWallManager.getInstance().getActiveInstances().forEach(i -> i.rerender(player)), 20);
	}

	public void dispose() {
		ProtocolLibrary.getProtocolManager().removePacketListener(this.packetIdMapper);
		if (this.bungeeCommunicator != null) {
			this.bungeeCommunicator.dispose();
		}
	}

}
