/*
 * Wraps one child and runs an action when the cursor enters or leaves the child's area. Drawing,
 * hit-testing, clicks and state all go straight to the child. The enter/exit check happens inside
 * getState by comparing against wasInBounds, so transitions are only noticed, and actions only
 * run, when the state is polled. The flag is a single boolean, not one per player, so it follows
 * whichever player's cursor was checked last.
 */
package me.lansabex.advancedgui.utils.components;

import java.awt.Graphics;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonIgnore;
import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.actions.Action;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class HoverDetectorComponent extends Component {

    private Action onHoverEnter;
    private Action onHoverExit;
    private Component child;
    @JsonIgnore
    private boolean wasInBounds = false;

    public HoverDetectorComponent(String id, Action clickAction, boolean hidden, Interaction interaction, Action onHoverEnter, Action onHoverExit, Component child) {
        super(id, clickAction, hidden, interaction);
        this.onHoverEnter = onHoverEnter;
        this.onHoverExit = onHoverExit;
        this.child = child;
    }

    @Override
    public void apply(Graphics graphic, Player player, GuiPoint cursor) {
        child.apply(graphic, player, cursor);
    }

    @Override
    public boolean isInBounds(Player player, GuiPoint cursor) {
        return child.isInBounds(player, cursor);
    }

    @Override
    public String getState(Player player, GuiPoint cursor) {
        boolean inBounds = isInBounds(player, cursor);
        // Fires only on a change. Staying inside or staying outside across polls runs nothing.
        if (inBounds != wasInBounds) {
            Action action = inBounds ? onHoverEnter : onHoverExit;
            // A null action is skipped, but wasInBounds still updates so the same transition isn't
            // reported again.
            if (action != null) {
                action.execute(interaction, player, true);
            }
            wasInBounds = inBounds;
        }
        // The child's state is returned as it is, so a hover transition alone does not change the
        // state string.
        return child.getState(player, cursor);
    }

    @Override
    public HoverDetectorComponent clone(Interaction interaction) {
        // The copy starts with wasInBounds false and a cloned child, while the actions are shared.
        return new HoverDetectorComponent(id, clickAction, hidden, interaction, onHoverEnter, onHoverExit, child.clone(interaction));
    }

    @Override
    public HoverDetectorComponent locateOn(Interaction interaction) {
        return (HoverDetectorComponent) super.locateOn(interaction);
    }

    @Override
    public void onClick(Player player, GuiPoint cursor, boolean isPrimary) {
        super.onClick(player, cursor, isPrimary);
        // Runs its own click action first, then the child's.
        child.onClick(player, cursor, isPrimary);
    }

    public Action getOnHoverEnter() {
        return onHoverEnter;
    }

    public void setOnHoverEnter(Action onHoverEnter) {
        this.onHoverEnter = onHoverEnter;
    }

    public Action getOnHoverExit() {
        return onHoverExit;
    }

    public void setOnHoverExit(Action onHoverExit) {
        this.onHoverExit = onHoverExit;
    }

    public Component getChild() {
        return child;
    }

    public void setChild(Component child) {
        this.child = child;
    }
}
