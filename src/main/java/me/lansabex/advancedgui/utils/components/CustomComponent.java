/*
 * Base for components built in code around a single inner component. Drawing, hit testing, state
 * and clicks are all forwarded to the protected component field, which subclasses must set before
 * any of these methods is called. The node itself has an empty ID, no click action, and is not
 * hidden.
 */
package me.lansabex.advancedgui.utils.components;

import java.awt.Graphics;

import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public abstract class CustomComponent extends Component {

    protected Component component;

    public CustomComponent(Interaction interaction) {
        super("", null, false, interaction);
    }

    @Override
    public void apply(Graphics graphic, Player player, GuiPoint cursor) {
        component.apply(graphic, player, cursor);
    }

    @Override
    public boolean isInBounds(Player player, GuiPoint cursor) {
        return component.isInBounds(player, cursor);
    }

    @Override
    public String getState(Player player, GuiPoint cursor) {
        return component.getState(player, cursor);
    }

    @Override
    public void onClick(Player player, GuiPoint cursor, boolean isPrimary) {
        // The super call does nothing unless a click action has been set later, and then the inner
        // component handles the click.
        super.onClick(player, cursor, isPrimary);
        component.onClick(player, cursor, isPrimary);
    }

    @Override
    public Component clone(Interaction interaction) {
        // Returns a clone of the inner component rather than of this wrapper, so the copy has the
        // inner component's type.
        return component.clone(interaction);
    }
}
