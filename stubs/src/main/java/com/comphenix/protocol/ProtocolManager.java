// Stand-in for ProtocolLib's ProtocolManager: listeners and sending of server packets.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketListener;

import java.lang.reflect.InvocationTargetException;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface ProtocolManager {

    void addPacketListener(PacketListener listener);

    void removePacketListener(PacketListener listener);

    /** Host side: drops the listeners of a disabled plug-in. */
    void removePacketListeners(Plugin plugin);

    /** Host side: drops all listeners (server stop). */
    void reset();

    void sendServerPacket(Player receiver, PacketContainer packet) throws InvocationTargetException;

    void sendServerPacket(Player receiver, PacketContainer packet, boolean filters) throws InvocationTargetException;
}
