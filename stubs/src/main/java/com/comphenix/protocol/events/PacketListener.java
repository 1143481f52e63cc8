// Stand-in for ProtocolLib's PacketListener: what the protocol manager needs of a sending listener.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.Set;

import org.bukkit.plugin.Plugin;

public interface PacketListener {

    void onPacketSending(PacketEvent event);

    Plugin getPlugin();

    ListenerPriority getPriority();

    /**
     * ProtocolLib returns a ListeningWhitelist here instead.
     */
    Set<PacketType> getSendingTypes();
}
