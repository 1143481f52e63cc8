// Stand-in for the Bukkit API: an online player, only the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public interface Player extends Entity, CommandSender {

    String getDisplayName();

    Location getEyeLocation();

    PlayerInventory getInventory();

    void updateInventory();

    boolean isOnline();

    boolean isOp();

    void setOp(boolean value);

    void hidePlayer(Plugin plugin, Player player);

    void showPlayer(Plugin plugin, Player player);

    boolean canSee(Player player);

    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
