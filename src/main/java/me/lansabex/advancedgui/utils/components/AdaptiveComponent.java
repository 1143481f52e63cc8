/*
 * Wraps a replaceable inner component and forwards drawing, hit testing, state and clicks to
 * whichever component it holds at that moment. Calling adapt swaps the content at runtime. Each
 * instance registers itself as a Bukkit event listener with the plugin when it is built.
 */
package me.lansabex.advancedgui.utils.components;

import java.awt.Graphics;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.actions.Action;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * A Component that can adapt to be something else
 */
public class AdaptiveComponent extends Component implements Listener {

    /**
     * Every delegating method reads this field at call time, so a swap made by adapt takes effect
     * on the next draw or click.
     */
    protected Component component;

    public AdaptiveComponent(String id, Action clickAction, boolean hidden, Interaction interaction, @NotNull Component defaultComponent) {
        super(id, clickAction, hidden, interaction);
        this.component = defaultComponent;

        // Registration happens on every constructor call, clones included, so each copy is a
        // listener of its own.
        Bukkit.getPluginManager().registerEvents(this, AdvancedGUI.getInstance());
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
    public AdaptiveComponent clone(Interaction interaction) {
        // The clone copies the current inner component, not the original default, and binds the
        // copy to the new interaction.
        return new AdaptiveComponent(id, clickAction, hidden, interaction, component.clone(interaction));
    }

    @Override
    public AdaptiveComponent locateOn(Interaction interaction) {
        // The cast fails if that ID belongs to a component of another type in the target tree.
        return (AdaptiveComponent) super.locateOn(interaction);
    }

    @Override
    public void onClick(Player player, GuiPoint cursor, boolean isPrimary) {
        // This wrapper's own click action runs first, and then the inner component handles the
        // click.
        super.onClick(player, cursor, isPrimary);
        component.onClick(player, cursor, isPrimary);
    }

    /**
     * Adapt this component
     * @param adaption not null
     */
    public void adapt(Component adaption) {
        // Callers must pass a non-null component, because apply, isInBounds, getState and onClick
        // call it without checking.
        this.component = adaption;
    }

    public Component getComponent() {
        return component;
    }
}
