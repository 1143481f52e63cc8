// Stand-in for CraftBukkit 1.16.5: the metadata of a filled map, its map id.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapView;

public final class CraftMetaMap extends CraftMetaItem implements MapMeta {
    private Integer mapId;

    @Override
    public boolean hasMapId() {
        return mapId != null;
    }

    @Override
    public int getMapId() {
        return mapId;
    }

    @Override
    public void setMapId(int id) {
        this.mapId = id;
    }

    @Override
    public MapView getMapView() {
        return mapId == null ? null : Bukkit.getMap(mapId);
    }

    @Override
    public CraftMetaMap clone() {
        return (CraftMetaMap) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        // Only the map id is compared in this stub, while CraftBukkit also compares scaling,
        // colour and the common item meta.
        return o instanceof CraftMetaMap && Objects.equals(mapId, ((CraftMetaMap) o).mapId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mapId);
    }

    @Override
    public String toString() {
        return "map " + mapId;
    }
}
