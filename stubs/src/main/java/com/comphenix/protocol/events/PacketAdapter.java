// Stand-in for ProtocolLib's PacketAdapter: a sending listener of a plug-in for some packet types.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter implements PacketListener {

    protected Plugin plugin;
    private final ListenerPriority priority;
    private final Set<PacketType> types;

    public PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
        this.plugin = plugin;
        this.priority = priority;
        this.types = new HashSet<>(Arrays.asList(types));
    }

    /**
     * Does nothing here; ProtocolLib's PacketAdapter throws IllegalStateException unless this is
     * overridden.
     */
    public void onPacketSending(PacketEvent event) {
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public ListenerPriority getPriority() {
        return priority;
    }

    public Set<PacketType> getSendingTypes() {
        return types;
    }
}
