// Stand-in for CraftBukkit 1.16.5: the common part of the stand-in's entities.
package org.bukkit.craftbukkit.v1_16_R3.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.entity.Entity;

public abstract class CraftEntity implements Entity {
    protected final CraftServer server;
    protected int entityId;
    protected final UUID uuid;
    protected Location location;
    protected volatile boolean dead;

    protected CraftEntity(CraftServer server, UUID uuid, Location location) {
        this.server = server;
        this.entityId = server.nextEntityId();
        this.uuid = uuid;
        this.location = location;
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public BlockFace getFacing() {
        return new BlockFace[]{BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST}[(int) Math.floor(location.getYaw() / 90.0 + 0.5) & 3];
    }

    @Override
    public void remove() {
        // Only marks the entity dead, unlike CraftBukkit, which also takes it out of the world.
        dead = true;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + entityId + "}";
    }
}
