/*
 * Holds the three settings used when placing an interaction: the layout to show, whether it is
 * invisible, and the radius it can be interacted with from. All values are fixed in the
 * constructor and only read afterwards.
 */
package me.lansabex.advancedgui.utils;

/**
 * Represents options used when placing an
 * interaction into Minecraft.
 *
 * Allows options such as display radius,
 * visibility and display layout.
 */
public class PlacementOptions {

    private final Layout layout;
    private final boolean invisible;
    private final int interactionRadius;

    /**
     * No checks are made, so a null layout or a negative radius is stored as given.
     */
    public PlacementOptions(Layout layout, boolean invisible, int interactionRadius) {
        this.layout = layout;
        this.invisible = invisible;
        this.interactionRadius = interactionRadius;
    }

    /**
     * @return The layout the interaction should use.
     */
    public Layout getLayout() {
        return layout;
    }

    /**
     * Should the interaction be invisible or not.
     *
     * @return If the interaction should be invisible.
     */
    public boolean isInvisible() {
        return invisible;
    }

    /**
     * @return Radius the interaction can be interacted with from.
     */
    public int getInteractionRadius() {
        return interactionRadius;
    }

}
