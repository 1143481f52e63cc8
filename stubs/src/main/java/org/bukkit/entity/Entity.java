// Stand-in for the Bukkit API: an entity, only the members the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockFace;

public interface Entity {
    int getEntityId();

    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    EntityType getType();

    BlockFace getFacing();

    void remove();

    boolean isDead();
}
