// Stand-in for the Bukkit API: an entity hanging on a block face.
package org.bukkit.entity;

public interface Hanging extends Entity {
}
