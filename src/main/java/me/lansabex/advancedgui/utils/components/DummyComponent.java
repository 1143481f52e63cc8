/*
 * A placeholder node whose content can be attached later with setComponent. Until a child is set,
 * it draws nothing, is never hit, reports an empty state, and locate finds only the node itself.
 * Once a child is set, drawing, hit testing, state, lookup, clicks, disposal and new click actions
 * are all passed on to that child.
 */
package me.lansabex.advancedgui.utils.components;

import java.awt.Graphics;

import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.actions.Action;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class DummyComponent extends Component {

    /**
     * Starts as null and stays null until setComponent is called.
     */
    private Component component;

    public DummyComponent(String id, Action clickAction, boolean hidden, Interaction interaction) {
        super(id, clickAction, hidden, interaction);
    }

    public Component getComponent() {
        return component;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    @Override
    public void apply(Graphics graphic, Player player, GuiPoint cursor) {
        if (component != null)
            component.apply(graphic, player, cursor);
    }

    @Override
    public boolean isInBounds(Player player, GuiPoint cursor) {
        return component != null && component.isInBounds(player, cursor);
    }

    @Override
    public String getState(Player player, GuiPoint cursor) {
        return component == null ? "" : component.getState(player, cursor);
    }

    @Override
    public Component locate(String componentId) {
        if (id.equals(componentId)) {
            return this;
        }
        // Checks its own ID first and only then searches the child.
        return component != null ? component.locate(componentId) : null;
    }

    @Override
    public DummyComponent clone(Interaction interaction) {
        DummyComponent copy = new DummyComponent(id, clickAction, hidden, interaction);
        // The child is cloned into the new interaction, and a null child stays null.
        copy.setComponent(component != null ? component.clone(interaction) : null);
        return copy;
    }

    @Override
    public DummyComponent locateOn(Interaction interaction) {
        return (DummyComponent) super.locateOn(interaction);
    }

    @Override
    public void onClick(Player player, GuiPoint cursor, boolean isPrimary) {
        // Unlike the other wrappers, this does not call super, so this node's own click action
        // never runs; only the child reacts to the click.
        if (component != null) {
            component.onClick(player, cursor, isPrimary);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (component != null) {
            component.dispose();
        }
    }

    @Override
    public void setClickAction(Action clickAction) {
        // The new action goes to the child. With no child, the action is dropped and this node's
        // own action stays unchanged.
        if (component != null) {
            component.setClickAction(clickAction);
        }
    }
}
