// Stand-in for the Bukkit API: the messenger; keeps the registrations of each plug-in.
package org.bukkit.plugin.messaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class StandardMessenger implements Messenger {
    private final List<Object[]> outgoing = new CopyOnWriteArrayList<>();
    private final List<Object[]> incoming = new CopyOnWriteArrayList<>();

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        if (!isOutgoingChannelRegistered(plugin, channel)) {
            outgoing.add(new Object[]{plugin, channel});
        }
    }

    @Override
    public void unregisterOutgoingPluginChannel(Plugin plugin) {
        outgoing.removeIf(r -> r[0] == plugin);
    }

    @Override
    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        for (Object[] r : outgoing) {
            if (r[0] == plugin && r[1].equals(channel)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        // Adds duplicates and checks nothing, unlike Bukkit, which rejects null arguments, invalid
        // channel names and a listener already registered on that channel.
        incoming.add(new Object[]{plugin, channel, listener});
    }

    @Override
    public void unregisterIncomingPluginChannel(Plugin plugin) {
        incoming.removeIf(r -> r[0] == plugin);
    }

    @Override
    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        for (Object[] r : incoming) {
            if (r[1].equals(channel)) {
                try {
                    ((PluginMessageListener) r[2]).onPluginMessageReceived(channel, source, message);
                } catch (Throwable t) {
                    ((Plugin) r[0]).getLogger().log(Level.WARNING, "Could not pass incoming plugin message to " + r[0], t);
                }
            }
        }
    }
}
