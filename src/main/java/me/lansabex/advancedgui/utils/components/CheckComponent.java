/*
 * Shows one of two child components for the viewing player: the positive child when the check
 * passes, and the negative child otherwise. Either child may be null; a null child means nothing
 * is drawn, nothing is hit, and the state is "NULL". The check is evaluated again on every call to
 * apply, isInBounds, getState and onClick, so the chosen child can differ between a draw and a
 * later click.
 */
package me.lansabex.advancedgui.utils.components;

import java.awt.Graphics;

import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.actions.Action;
import me.lansabex.advancedgui.utils.checks.Check;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class CheckComponent extends Component {

    /**
     * clone passes the same Check instance to the copy, but setCheck replaces it only on the copy
     * it is called on.
     */
    private Check check;
    private Component positive;
    private Component negative;

    public CheckComponent(String id, Action clickAction, boolean hidden, Interaction interaction, Check check,
                          Component positive, Component negative) {
        super(id, clickAction, hidden, interaction);
        this.check = check;
        this.positive = positive;
        this.negative = negative;
    }

    @Override
    public void apply(Graphics graphic, Player player, GuiPoint cursor) {
        Component active = getActive(player);
        if(active != null) {
            active.apply(graphic, player, cursor);
        }
    }

    @Override
    public boolean isInBounds(Player player, GuiPoint cursor) {
        Component active = getActive(player);
        return active != null && active.isInBounds(player, cursor);
    }

    @Override
    public String getState(Player player, GuiPoint cursor) {
        Component active = getActive(player);
        if(active == null) {
            return "NULL";
        }
        return active.getState(player, cursor);
    }

    /**
     * Searches this node first, then the positive subtree, then the negative subtree, and returns
     * the first match. An ID that appears in both branches therefore resolves to the positive
     * branch.
     */
    @Override
    public Component locate(String componentId) {
        if(id.equals(componentId)) {
            return this;
        }
        if(positive != null) {
            Component p = positive.locate(componentId);
            if(p != null) {
                return p;
            }
        }
        if(negative != null) {
            Component n = negative.locate(componentId);
            if(n != null) {
                return n;
            }
        }
        return null;
    }

    @Override
    public CheckComponent clone(Interaction interaction) {
        // Both children are cloned into the new interaction, and null children stay null.
        return new CheckComponent(id, clickAction, hidden, interaction, check,
                positive == null ? null : positive.clone(interaction),
                negative == null ? null : negative.clone(interaction));
    }

    @Override
    public CheckComponent locateOn(Interaction interaction) {
        return (CheckComponent)super.locateOn(interaction);
    }

    @Override
    public void onClick(Player player, GuiPoint cursor, boolean isPrimary) {
        // This node's own click action runs before the active child handles the click.
        super.onClick(player, cursor, isPrimary);
        Component active = getActive(player);
        if(active != null) {
            active.onClick(player, cursor, isPrimary);
        }
    }

    private Component getActive(Player player) {
        // primaryTrigger is always passed as true here, so a check that depends on the trigger
        // sees the primary case. For example, PrimaryCheck always selects the positive child.
        return check.check(interaction, player, true) ? positive : negative;
    }

    public Check getCheck() {
        return check;
    }

    public void setCheck(Check check) {
        this.check = check;
    }
}
