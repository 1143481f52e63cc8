// Stand-in for ProtocolLib's protocol manager: runs the sending listeners by priority, then delivers to the player.
package com.comphenix.protocol;

import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;

import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class StandInProtocolManager implements ProtocolManager {

    private final CopyOnWriteArrayList<PacketListener> listeners = new CopyOnWriteArrayList<>();

    public void addPacketListener(PacketListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removePacketListener(PacketListener listener) {
        listeners.remove(listener);
    }

    public void removePacketListeners(Plugin plugin) {
        listeners.removeIf(listener -> listener.getPlugin() == plugin);
    }

    public void reset() {
        listeners.clear();
    }

    public void sendServerPacket(Player receiver, PacketContainer packet) {
        sendServerPacket(receiver, packet, true);
    }

    /**
     * Unlike ProtocolLib, which writes the packet to the player's network connection, this stub
     * delivers it by a direct call on the calling thread, so a receiver that is not a CraftPlayer
     * fails with ClassCastException.
     */
    public void sendServerPacket(Player receiver, PacketContainer packet, boolean filters) {
        if (filters) {
            PacketEvent event = new PacketEvent(packet, receiver);
            for (ListenerPriority priority : ListenerPriority.values()) {
                for (PacketListener listener : listeners) {
                    if (listener.getPriority() == priority && listener.getSendingTypes().contains(packet.getType())) {
                        try {
                            listener.onPacketSending(event);
                        } catch (Throwable t) {
                            System.err.println("[ProtocolLib] " + listener.getClass().getName() + " failed on " + packet.getType() + ":");
                            t.printStackTrace();
                        }
                    }
                }
            }
            if (event.isCancelled()) {
                return;
            }
            packet = event.getPacket();
        }
        ((CraftPlayer) receiver).receivePacket(packet);
    }
}
