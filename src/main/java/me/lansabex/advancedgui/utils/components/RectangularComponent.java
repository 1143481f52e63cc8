/*
 * Gives components a rectangular hit area. The subclass passes its rectangle through the
 * constructor, and isInBounds tests the cursor against it without looking at which player asks.
 */
package me.lansabex.advancedgui.utils.components;

import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.actions.Action;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

/**
 * Base of components covering the rectangle x, y, width, height; subclasses set the fields.
 */
public abstract class RectangularComponent extends Component {

    /**
     * Top-left corner and size in GUI pixels; they are protected and not final, so subclasses can
     * move or resize the area after construction.
     */
    protected int x;
    protected int y;
    protected int width;
    protected int height;

    protected RectangularComponent(String id, Action clickAction, boolean hidden, Interaction interaction, int x, int y, int width, int height) {
        super(id, clickAction, hidden, interaction);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean isInBounds(Player player, GuiPoint cursor) {
        // Half-open: x=10, width=5 covers columns 10 through 14.
        return cursor.getX() >= x && cursor.getX() < x + width && cursor.getY() >= y && cursor.getY() < y + height;
    }
}
