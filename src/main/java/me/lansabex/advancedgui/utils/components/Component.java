/*
 * Base of the GUI's component tree. Each node has an ID, an optional click action, a hidden flag
 * and the interaction it belongs to. Subclasses supply drawing, hit testing, state reporting and
 * cloning. Jackson chooses the concrete class from the "type" property. Lookup by ID goes through
 * locate, which container subclasses override to search their children. locateOn uses the same
 * lookup to find the node with this ID in another interaction's tree. A click runs the node's
 * action with the node's own interaction.
 */
package me.lansabex.advancedgui.utils.components;

import java.awt.Graphics;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonProperty;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonSubTypes;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonTypeInfo;
import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.actions.Action;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

/**
 * The "type" value must match one of these names exactly, spaces and hyphens included.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = RectComponent.class, name = "Rect"),
        @JsonSubTypes.Type(value = GroupComponent.class, name = "Group"),
        @JsonSubTypes.Type(value = HoverComponent.class, name = "Hover"),
        @JsonSubTypes.Type(value = TextComponent.class, name = "Text"),
        @JsonSubTypes.Type(value = ImageComponent.class, name = "Image"),
        @JsonSubTypes.Type(value = CheckComponent.class, name = "Check"),
        @JsonSubTypes.Type(value = RemoteImageComponent.class, name = "Remote Image"),
        @JsonSubTypes.Type(value = ClickAnimationComponent.class, name = "Click Animation"),
        @JsonSubTypes.Type(value = PlaceholderTextComponent.class, name = "PlaceholderText"),
        @JsonSubTypes.Type(value = TextInputComponent.class, name = "Text-Input"),
        @JsonSubTypes.Type(value = GifComponent.class, name = "GIF"),
        @JsonSubTypes.Type(value = DummyComponent.class, name = "Dummy"),
        @JsonSubTypes.Type(value = ViewComponent.class, name = "View")
})
public abstract class Component {

    protected final String id;
    protected Action clickAction;
    @JsonProperty(defaultValue = "handledThroughCustomDeserializer")
    protected final Interaction interaction;
    protected boolean hidden;

    protected Component(String id, Action clickAction, boolean hidden, Interaction interaction) {
        this.id = id;
        this.clickAction = clickAction;
        this.hidden = hidden;
        this.interaction = interaction;
    }

    public abstract void apply(Graphics graphic, Player player, GuiPoint cursor);
    public abstract boolean isInBounds(Player player, GuiPoint cursor);
    // Returns a string describing what this node currently shows for the player and cursor. The
    // wrappers in this package forward it to their active child.
    public abstract String getState(Player player, GuiPoint cursor);

    // Leaf behaviour: matches only this node's own ID and otherwise returns null. Containers
    // override this to search their children as well.
    public Component locate(String componentId) {
        return id.equals(componentId) ? this : null;
    }

    // Returns null both when no node has the ID and when the node found is of another class. For
    // example, asking for a TextComponent with ID "x" when "x" is a RectComponent gives null.
    public <T extends Component> T locate(String componentId, Class<T> clazz) {
        Component c = locate(componentId);
        if(clazz.isInstance(c)) {
            return clazz.cast(c);
        }
        return null;
    }

    // Returns null when the other tree has no node with this ID.
    public Component locateOn(Interaction interaction) {
        return interaction.getComponentTree().locate(id);
    }

    // Implementations in this package build a new node bound to the given interaction and clone
    // their children along with it.
    public abstract Component clone(Interaction interaction);

    public void onClick(Player player, GuiPoint cursor, boolean isPrimary) {
        if(clickAction != null) {
            // The action receives this node's interaction, not one supplied by the caller.
            clickAction.execute(interaction, player, isPrimary);
        }
    }

    // Does nothing here; DummyComponent overrides it to pass disposal on to its child.
    public void dispose() {
    }

    /**
     * Replaces the action executed on click
     *
     * @param clickAction new Action-Instance
     */
    public void setClickAction(Action clickAction) {
        this.clickAction = clickAction;
    }

    public String getId() {
        return id;
    }

    public Action getClickAction() {
        return clickAction;
    }

    public Interaction getInteraction() {
        return interaction;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
