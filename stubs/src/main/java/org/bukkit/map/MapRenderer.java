// Stand-in for the Bukkit API: draws a map (the stand-in server only lists and removes renderers).
package org.bukkit.map;

/**
 * Empty here, unlike Bukkit, whose renderers must implement render.
 */
public abstract class MapRenderer {
}
