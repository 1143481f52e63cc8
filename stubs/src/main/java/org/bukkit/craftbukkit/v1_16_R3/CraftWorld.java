// Stand-in for CraftBukkit 1.16.5: the one flat world, always loaded, holding the item frames.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftItemFrame;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public final class CraftWorld implements World {
    private final CraftServer server;
    private final String name;
    private final List<CraftItemFrame> frames = new CopyOnWriteArrayList<>();

    CraftWorld(CraftServer server, String name) {
        this.server = server;
        this.name = name;
    }

    public List<CraftItemFrame> getFrames() {
        return frames;
    }

    public void addFrame(CraftItemFrame frame) {
        frames.add(frame);
    }

    /** The frame hanging in the block with the given facing, or null. */
    public CraftItemFrame getFrame(int x, int y, int z, BlockFace facing) {
        for (CraftItemFrame f : frames) {
            if (f.getBlockX() == x && f.getBlockY() == y && f.getBlockZ() == z && f.getFacing() == facing) {
                return f;
            }
        }
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Entity> getEntities() {
        List<Entity> list = new ArrayList<>(server.getPlayers());
        list.addAll(frames);
        return list;
    }

    @Override
    public List<Player> getPlayers() {
        return new ArrayList<>(server.getPlayers());
    }

    @Override
    public Chunk getChunkAt(Location location) {
        // Gives a new chunk object for any location, unlike CraftBukkit, which returns the chunk
        // that holds it.
        return () -> true;
    }

    @Override
    public Location getSpawnLocation() {
        // A fixed spawn, unlike CraftBukkit, which reads it from the world's data.
        return new Location(this, 0.5, 4, 0.5);
    }

    @Override
    public void save() {
        server.save();
    }
}
