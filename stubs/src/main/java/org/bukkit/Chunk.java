// Stand-in for the Bukkit API: a chunk; the stand-in world is always loaded.
package org.bukkit;

public interface Chunk {
    boolean load();
}
