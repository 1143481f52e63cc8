// Stand-in for CraftBukkit 1.16.5: an online player; keeps the chat messages, plugin messages and packets he receives.
package org.bukkit.craftbukkit.v1_16_R3.entity;

import com.comphenix.protocol.events.PacketContainer;

import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftInventoryPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class CraftPlayer extends CraftEntity implements Player {
    private final String name;
    private final CraftInventoryPlayer inventory = new CraftInventoryPlayer();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<PacketContainer> packets = new CopyOnWriteArrayList<>();
    private final List<Map.Entry<String, byte[]>> pluginMessages = new CopyOnWriteArrayList<>();
    private final Set<String> permissions = new HashSet<>();
    private final Map<UUID, Set<Plugin>> hidden = new HashMap<>();

    public CraftPlayer(CraftServer server, String name, Location location) {
        super(server, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
        this.name = name;
    }

    /** Host side: a respawned player gets a new entity id, as in the game. */
    public void respawned(Location location) {
        entityId = server.nextEntityId();
        this.location = location.clone();
    }

    /** Host side: moves the player without an event. */
    public void setLocation(Location location) {
        this.location = location.clone();
    }

    public void receivePacket(PacketContainer packet) {
        packets.add(packet);
    }

    public List<PacketContainer> getReceivedPackets() {
        return new ArrayList<>(packets);
    }

    public List<String> getReceivedMessages() {
        return new ArrayList<>(messages);
    }

    /** The plugin messages sent to this player (channel, data), in order. */
    public List<Map.Entry<String, byte[]>> getSentPluginMessages() {
        return new ArrayList<>(pluginMessages);
    }

    public synchronized void addPermission(String permission) {
        permissions.add(permission.toLowerCase());
    }

    public synchronized void removePermission(String permission) {
        permissions.remove(permission.toLowerCase());
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayers().contains(this);
    }

    @Override
    public boolean isOp() {
        return server.getOps().contains(name.toLowerCase());
    }

    @Override
    public void setOp(boolean value) {
        if (value) {
            server.getOps().add(name.toLowerCase());
        } else {
            server.getOps().remove(name.toLowerCase());
        }
    }

    @Override
    public synchronized boolean hasPermission(String permission) {
        return permissions.contains(permission.toLowerCase()) || server.permissionDefault(permission, isOp());
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    @Override
    public CraftInventoryPlayer getInventory() {
        return inventory;
    }

    /**
     * An empty body, unlike CraftBukkit, which resends the whole inventory to the client here.
     */
    @Override
    public void updateInventory() {
    }

    /**
     * Only records which plug-ins hid the player; CraftBukkit also stops sending him to this
     * player's client and drops him from the tab list.
     */
    @Override
    public synchronized void hidePlayer(Plugin plugin, Player player) {
        hidden.computeIfAbsent(player.getUniqueId(), k -> new HashSet<>()).add(plugin);
    }

    @Override
    public synchronized void showPlayer(Plugin plugin, Player player) {
        Set<Plugin> by = hidden.get(player.getUniqueId());
        if (by != null && by.remove(plugin) && by.isEmpty()) {
            hidden.remove(player.getUniqueId());
        }
    }

    @Override
    public synchronized boolean canSee(Player player) {
        return !hidden.containsKey(player.getUniqueId());
    }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Plugin not registered to send on channel " + channel);
        }
        // Kept whatever channels the client listens on, unlike CraftBukkit, which sends only on
        // channels the client has registered.
        pluginMessages.add(new AbstractMap.SimpleImmutableEntry<>(channel, message.clone()));
    }
}
