/*
 * Gives a press animation: for a short time after each click it draws a clicked variant, and
 * otherwise the normal variant. A click stores the current time. apply and getState compare the
 * clock with that time on every call, so the switch back happens on the first redraw after the
 * window has passed. Hit testing and lookup do not depend on the timer.
 */
package me.lansabex.advancedgui.utils.components;

import java.awt.Graphics;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonIgnore;
import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.actions.Action;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ClickAnimationComponent extends Component {

    /**
     * Length of the pressed look, in milliseconds.
     */
    private static final long CLICK_DURATION = 200L;
    private Component normal;
    private Component clicked;
    @JsonIgnore
    private long lastClick = 0L;

    public ClickAnimationComponent(String id, Action clickAction, boolean hidden, Interaction interaction,
                                   @NotNull Component normal, @NotNull Component clicked) {
        super(id, clickAction, hidden, interaction);

        this.normal = normal;
        this.clicked = clicked;
    }

    /**
     * Example: after a click at time 1000, draws from 1000 to 1199 use the clicked variant, and
     * from 1200 on the normal variant, because 200 is not less than CLICK_DURATION.
     */
    @Override
    public void apply(Graphics graphic, Player player, GuiPoint cursor) {
        (System.currentTimeMillis() - lastClick < CLICK_DURATION ? clicked : normal).apply(graphic, player, cursor);
    }

    @Override
    public boolean isInBounds(Player player, GuiPoint cursor) {
        // Hit testing always uses the normal variant, so the clickable area stays the same while
        // the clicked look is shown.
        return normal.isInBounds(player, cursor);
    }

    @Override
    public String getState(Player player, GuiPoint cursor) {
        return (System.currentTimeMillis() - lastClick < CLICK_DURATION ? clicked : normal).getState(player, cursor);
    }

    @Override
    public Component locate(String componentId) {
        // The normal variant is searched before the clicked one, so an ID present in both resolves
        // to the normal variant's node.
        if(id.equals(componentId)) {
            return this;
        }
        Component n = normal.locate(componentId);
        if(n != null) {
            return n;
        }
        Component c = clicked.locate(componentId);
        if(c != null) {
            return c;
        }
        return null;
    }

    @Override
    public ClickAnimationComponent clone(Interaction interaction) {
        // Both variants are cloned, and the clone's lastClick starts again at 0 from the field
        // initializer.
        return new ClickAnimationComponent(id, clickAction, hidden, interaction, normal.clone(interaction), clicked.clone(interaction));
    }

    @Override
    public ClickAnimationComponent locateOn(Interaction interaction) {
        return (ClickAnimationComponent) super.locateOn(interaction);
    }

    @Override
    public void onClick(Player player, GuiPoint cursor, boolean isPrimary) {
        super.onClick(player, cursor, isPrimary);
        // The time is recorded after the click action has run.
        lastClick = System.currentTimeMillis();
    }

    public Component getNormal() {
        return normal;
    }

    public void setNormal(Component normal) {
        this.normal = normal;
    }

    public Component getClicked() {
        return clicked;
    }

    public void setClicked(Component clicked) {
        this.clicked = clicked;
    }
}
