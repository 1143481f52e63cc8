/*
 * Fills a rectangle in one color, with rounded corners when a radius is set. Position and size
 * come from RectangularComponent. This class adds the color, the corner radius, and setters for
 * position, size and color.
 */
package me.lansabex.advancedgui.utils.components;

import java.awt.Color;
import java.awt.Graphics;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.actions.Action;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class RectComponent extends RectangularComponent {

    private Color color;
    private int radius;

    /**
     * Leaves radius at 0, which draws square corners.
     */
    public RectComponent(String id, Action clickAction, boolean hidden, Interaction interaction, int x, int y, int width, int height, Color color) {
        super(id, clickAction, hidden, interaction, x, y, width, height);
        this.setColor(color);
    }

    @JsonCreator
    public RectComponent(String id, Action clickAction, boolean hidden, Interaction interaction, int x, int y, int width, int height, Color color, int radius) {
        super(id, clickAction, hidden, interaction, x, y, width, height);
        this.color = color;
        this.radius = radius;
    }

    @Override
    public void apply(Graphics graphic, Player player, GuiPoint cursor) {
        graphic.setColor(color);
        // The radius is passed as both arc width and arc height, so a radius of 10 gives corner
        // arcs 10 pixels across.
        graphic.fillRoundRect(x, y, width, height, radius, radius);
    }

    @Override
    public String getState(Player player, GuiPoint cursor) {
        // getRGB includes alpha, so a change in transparency alone changes the state. An opaque
        // red 30 by 40 rectangle at 10,20 with radius 5 gives "10x20x30x40~5#-65536".
        return x + "x" + y + "x" + width + "x" + height + "~" + radius + "#" + color.getRGB();
    }

    @Override
    public RectComponent clone(Interaction interaction) {
        return new RectComponent(id, clickAction, hidden, interaction, x, y, width, height, color, radius);
    }

    @Override
    public RectComponent locateOn(Interaction interaction) {
        return (RectComponent) super.locateOn(interaction);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setX(int x) {
        // The setters change the fields directly, and the next apply and getState use the new
        // values.
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

}
