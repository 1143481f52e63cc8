// Stand-in for the Bukkit API: a hanging entity is broken by an entity.
package org.bukkit.event.hanging;

import org.bukkit.entity.Hanging;

public class HangingBreakByEntityEvent extends HangingBreakEvent {
    /**
     * No remover is held here, unlike Bukkit's getRemover.
     */
    public HangingBreakByEntityEvent(Hanging hanging) {
        super(hanging);
    }
}
