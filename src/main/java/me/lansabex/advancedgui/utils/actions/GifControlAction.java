/*
 * Looks up a GIF component by id in the interaction's component tree. It sets whether that
 * component is paused and can also rewind it to its first frame.
 */
package me.lansabex.advancedgui.utils.actions;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.utils.components.Component;
import me.lansabex.advancedgui.utils.components.GifComponent;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class GifControlAction implements Action {

    private final String targetId;
    private final boolean pause;
    private final boolean reset;

    @JsonCreator
    public GifControlAction(String targetId, boolean pause, boolean reset) {
        this.targetId = targetId;
        this.pause = pause;
        this.reset = reset;
    }

    @Override
    public void execute(Interaction interaction, Player player, boolean primary) {
        Component component = interaction.getComponentTree().locate(targetId);
        // A missing id yields a non-GifComponent result, so it falls into the error branch just
        // like a component of the wrong type.
        if (component instanceof GifComponent) {
            ((GifComponent) component).setPaused(pause);
            // Rewinding is independent of pausing; pause plus reset leaves the GIF stopped on
            // frame 0.
            if (reset) {
                ((GifComponent) component).setFrame(0);
            }
        } else {
            System.err.println("Component with ID " + targetId + " could not be found or is not an GifComponent!");
        }
    }
}
