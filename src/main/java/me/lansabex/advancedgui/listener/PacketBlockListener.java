package me.lansabex.advancedgui.listener;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.manager.LayoutManager;

/**
 * Drops the server's own map packets for map IDs the plug-in manages, whose blank content would
 * cover the GUI. The plug-in sends its map packets with the filters off, so they pass.
 */
public class PacketBlockListener extends PacketAdapter {

    public PacketBlockListener() {
        super(AdvancedGUI.getInstance(), ListenerPriority.NORMAL, PacketType.Play.Server.MAP);
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        if (LayoutManager.getInstance().isManagedMapID((Integer) event.getPacket().getModifier().read(0))) {
            event.setCancelled(true);
        }
    }
}
