// Stand-in for the Bukkit API: a map.
package org.bukkit.map;

import java.util.List;

public interface MapView {
    int getId();

    void setCenterX(int x);

    void setCenterZ(int z);

    List<MapRenderer> getRenderers();

    boolean removeRenderer(MapRenderer renderer);
}
