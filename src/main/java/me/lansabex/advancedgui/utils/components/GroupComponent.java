/*
 * Treats an ordered list of child components as one component for drawing, hit-testing, clicks,
 * searching and state. Hidden children are skipped everywhere except in the state string. The
 * first child in the list acts as the topmost one: it is drawn last and is the only one that can
 * get a primary click.
 */
package me.lansabex.advancedgui.utils.components;

import java.awt.Graphics;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.actions.Action;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class GroupComponent extends Component {

    private final List<Component> components;

    public GroupComponent(String id, Action clickAction, boolean hidden, Interaction interaction, List<Component> components) {
        super(id, clickAction, hidden, interaction);
        this.components = components;
    }

    public static GroupComponent createEmpty(Interaction interaction) {
        // Collections.emptyList is immutable, so no children can be added to this group through
        // getComponents.
        return new GroupComponent("", null, false, interaction, Collections.emptyList());
    }

    @Override
    public void onClick(Player player, GuiPoint cursor, boolean isPrimary) {
        // The group's own click action runs first, and then each visible child under the cursor
        // gets the click.
        super.onClick(player, cursor, isPrimary);
        for (Component component : components) {
            if (component.isHidden()) {
                continue;
            }
            if (component.isInBounds(player, cursor)) {
                component.onClick(player, cursor, isPrimary);
                // Only the first matching child sees the caller's isPrimary. Later overlapping
                // children still get the click, but with false.
                isPrimary = false;
            }
        }
    }

    @Override
    public void apply(Graphics graphic, Player player, GuiPoint cursor) {
        // Reverse order paints the first child last, on top of the rest.
        for (int i = components.size() - 1; i >= 0; i--) {
            Component component = components.get(i);
            if (component.isHidden()) {
                continue;
            }
            component.apply(graphic, player, cursor);
        }
    }

    @Override
    public boolean isInBounds(Player player, GuiPoint cursor) {
        return components.stream().filter(component -> !component.isHidden()).anyMatch(component -> component.isInBounds(player, cursor));
    }

    @Override
    public String getState(Player player, GuiPoint cursor) {
        StringBuilder builder = new StringBuilder();
        // Each child adds its class name and then either its own state or a fixed marker if
        // hidden, followed by '°'. Hiding, showing or reordering children therefore changes the
        // string, and getState is not called on hidden children.
        components.forEach(component -> builder.append(component.getClass().getSimpleName()).append(component.isHidden() ? "INIVS" : component.getState(player, cursor)).append('°'));
        return builder.toString();
    }

    @Override
    public Component locate(String componentId) {
        // Depth-first search: the group itself first, then each child in list order. The first
        // match wins, and null means no match was found anywhere.
        if (id.equals(componentId)) {
            return this;
        }
        for (Component component : components) {
            Component found = component.locate(componentId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public GroupComponent clone(Interaction interaction) {
        // Each child is cloned onto the new interaction, so the copy has its own list.
        return new GroupComponent(id, clickAction, hidden, interaction, components.stream().map(component -> component.clone(interaction)).collect(Collectors.toList()));
    }

    @Override
    public GroupComponent locateOn(Interaction interaction) {
        return (GroupComponent) super.locateOn(interaction);
    }

    public List<Component> getComponents() {
        return components;
    }

}
