// Stand-in for CraftBukkit 1.16.5: a map; its renderers are only listed and removed, and it draws no terrain, so its centre is not kept.
package org.bukkit.craftbukkit.v1_16_R3.map;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;

public final class CraftMapView implements MapView {
    private final int id;
    private final List<MapRenderer> renderers = new CopyOnWriteArrayList<>();

    public CraftMapView(int id) {
        this.id = id;
        // This stub installs one renderer that draws nothing, where CraftBukkit installs its own
        // renderer that draws the world's map data.
        renderers.add(new MapRenderer() {
        });
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setCenterX(int x) {
    }

    @Override
    public void setCenterZ(int z) {
    }

    @Override
    public List<MapRenderer> getRenderers() {
        return new ArrayList<>(renderers);
    }

    @Override
    public boolean removeRenderer(MapRenderer renderer) {
        return renderers.remove(renderer);
    }
}
