/*
 * Shows one of two child components, depending on whether the cursor is over the normal child's
 * area. Hit-testing always uses the normal child, so the hovered child can have a different size
 * without moving where hover starts.
 */
package me.lansabex.advancedgui.utils.components;

import java.awt.Graphics;

import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.actions.Action;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class HoverComponent extends Component {

    private Component normal;
    private Component hovered;

    public HoverComponent(String id, Action clickAction, boolean hidden, Interaction interaction, @NotNull Component normal, @NotNull Component hovered) {
        super(id, clickAction, hidden, interaction);
        this.normal = normal;
        this.hovered = hovered;
    }

    /**
     * Draws the hovered child while the cursor is inside the normal child's bounds, and the normal
     * child otherwise.
     */
    @Override
    public void apply(Graphics graphic, Player player, GuiPoint cursor) {
        (isInBounds(player, cursor) ? hovered : normal).apply(graphic, player, cursor);
    }

    @Override
    public boolean isInBounds(Player player, GuiPoint cursor) {
        return normal.isInBounds(player, cursor);
    }

    @Override
    public String getState(Player player, GuiPoint cursor) {
        // Makes the same choice as apply, so the state string changes when the hover switches.
        return (isInBounds(player, cursor) ? hovered : normal).getState(player, cursor);
    }

    @Override
    public Component locate(String componentId) {
        // Searches this component, then the normal child, then the hovered child, and returns the
        // first match.
        if (id.equals(componentId)) {
            return this;
        }
        Component normalMatch = normal.locate(componentId);
        if (normalMatch != null) {
            return normalMatch;
        }
        Component hoveredMatch = hovered.locate(componentId);
        if (hoveredMatch != null) {
            return hoveredMatch;
        }
        return null;
    }

    @Override
    public HoverComponent clone(Interaction interaction) {
        return new HoverComponent(id, clickAction, hidden, interaction, normal.clone(interaction), hovered.clone(interaction));
    }

    @Override
    public HoverComponent locateOn(Interaction interaction) {
        return (HoverComponent) super.locateOn(interaction);
    }

    @Override
    public void onClick(Player player, GuiPoint cursor, boolean isPrimary) {
        super.onClick(player, cursor, isPrimary);
        // Only the hovered child gets the click, with the same isPrimary. The normal child never
        // receives clicks.
        hovered.onClick(player, cursor, isPrimary);
    }

    public Component getNormal() {
        return normal;
    }

    public void setNormal(Component normal) {
        this.normal = normal;
    }

    public Component getHovered() {
        return hovered;
    }

    public void setHovered(Component hovered) {
        this.hovered = hovered;
    }
}
