// Stand-in for the Bukkit API: a world, only the members the plug-in calls.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public interface World {
    String getName();

    List<Entity> getEntities();

    List<Player> getPlayers();

    Chunk getChunkAt(Location location);

    Location getSpawnLocation();

    void save();
}
