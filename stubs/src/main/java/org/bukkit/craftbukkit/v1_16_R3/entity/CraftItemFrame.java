// Stand-in for CraftBukkit 1.16.5: an item frame hanging in a block, 1/32 of a block from the wall behind it.
package org.bukkit.craftbukkit.v1_16_R3.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Rotation;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;

public final class CraftItemFrame extends CraftEntity implements ItemFrame {
    private final int blockX;
    private final int blockY;
    private final int blockZ;
    private final BlockFace facing;
    private volatile ItemStack item;
    private volatile Rotation rotation = Rotation.NONE;
    private volatile boolean visible = true;

    public CraftItemFrame(CraftServer server, CraftWorld world, int x, int y, int z, BlockFace facing, UUID uuid) {
        super(server, uuid, new Location(world, x + 0.5 - facing.getModX() * 0.46875, y + 0.5 - facing.getModY() * 0.46875,
                z + 0.5 - facing.getModZ() * 0.46875, yaw(facing), facing.getModY() * -90));
        this.blockX = x;
        this.blockY = y;
        this.blockZ = z;
        this.facing = facing;
    }

    private static float yaw(BlockFace facing) {
        switch (facing) {
            case WEST:
                return 90;
            case NORTH:
                return 180;
            case EAST:
                return 270;
            default:
                return 0;
        }
    }

    public int getBlockX() {
        return blockX;
    }

    public int getBlockY() {
        return blockY;
    }

    public int getBlockZ() {
        return blockZ;
    }

    @Override
    public EntityType getType() {
        return EntityType.ITEM_FRAME;
    }

    @Override
    public BlockFace getFacing() {
        return facing;
    }

    @Override
    public void remove() {
        super.remove();
        ((CraftWorld) getWorld()).getFrames().remove(this);
    }

    @Override
    public ItemStack getItem() {
        ItemStack i = item;
        return i == null ? new ItemStack(Material.AIR) : i.clone();
    }

    @Override
    public void setItem(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            this.item = null;
        } else {
            ItemStack one = item.clone();
            one.setAmount(1);
            this.item = one;
        }
        server.frameChanged(this);
    }

    @Override
    public Rotation getRotation() {
        return rotation;
    }

    @Override
    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uuid", uuid.toString());
        m.put("x", blockX);
        m.put("y", blockY);
        m.put("z", blockZ);
        m.put("facing", facing.name());
        m.put("visible", visible);
        m.put("rotation", rotation.name());
        ItemStack i = item;
        if (i != null) {
            Map<String, Object> im = new LinkedHashMap<>();
            im.put("type", i.getType().name());
            im.put("amount", i.getAmount());
            if (i.getItemMeta() instanceof MapMeta && ((MapMeta) i.getItemMeta()).hasMapId()) {
                im.put("map", ((MapMeta) i.getItemMeta()).getMapId());
            }
            m.put("item", im);
        }
        return m;
    }

    public static CraftItemFrame fromMap(CraftServer server, CraftWorld world, Map<?, ?> m) {
        CraftItemFrame f = new CraftItemFrame(server, world, ((Number) m.get("x")).intValue(), ((Number) m.get("y")).intValue(),
                ((Number) m.get("z")).intValue(), BlockFace.valueOf((String) m.get("facing")), UUID.fromString((String) m.get("uuid")));
        f.visible = Boolean.TRUE.equals(m.get("visible"));
        f.rotation = Rotation.valueOf((String) m.get("rotation"));
        Map<?, ?> im = (Map<?, ?>) m.get("item");
        if (im != null) {
            ItemStack i = new ItemStack(Material.valueOf((String) im.get("type")), ((Number) im.get("amount")).intValue());
            if (im.get("map") != null) {
                MapMeta meta = (MapMeta) i.getItemMeta();
                meta.setMapId(((Number) im.get("map")).intValue());
                i.setItemMeta(meta);
            }
            f.item = i;
        }
        return f;
    }
}
