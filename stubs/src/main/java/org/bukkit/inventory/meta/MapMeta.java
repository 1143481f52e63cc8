// Stand-in for the Bukkit API: the metadata of a filled map.
package org.bukkit.inventory.meta;

import org.bukkit.map.MapView;

public interface MapMeta extends ItemMeta {
    boolean hasMapId();

    int getMapId();

    void setMapId(int id);

    MapView getMapView();

    @Override
    MapMeta clone();
}
