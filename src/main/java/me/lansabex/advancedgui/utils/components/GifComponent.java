/*
 * Draws one frame of an animated image at a fixed position and steps through the frames over time.
 * setGifFrames sets the frames, a random id for that frame set and the size of the first frame,
 * all at once. GifPlayState holds the paused flag, the current frame index and the time the next
 * frame is due. Frames advance only inside getState, and apply draws whichever frame that state
 * names.
 */
package me.lansabex.advancedgui.utils.components;

import java.awt.Graphics;
import java.util.UUID;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonIgnore;
import me.lansabex.advancedgui.utils.GifFrame;
import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.actions.Action;
import me.lansabex.advancedgui.utils.components.states.GifPlayState;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class GifComponent extends Component implements Listener {

    /**
     * Needs at least one frame, because the constructor and setGifFrames both read index 0.
     */
    private GifFrame[] gifFrames;
    @JsonIgnore
    private String gifUUID;

    @JsonIgnore
    private GifPlayState playState;

    private final int x;
    private final int y;

    @JsonIgnore
    private int width;
    @JsonIgnore
    private int height;

    public GifComponent(String id, Action clickAction, boolean hidden, Interaction interaction, int x, int y, GifFrame[] gifFrames, boolean pausedByDefault) {
        super(id, clickAction, hidden, interaction);
        this.x = x;
        this.y = y;
        this.setGifFrames(gifFrames);
        // The first switch is due one duration of the first frame after construction.
        playState = new GifPlayState(pausedByDefault, 0, System.currentTimeMillis() + gifFrames[0].getDuration());
    }

    @Override
    public void apply(Graphics graphic, Player player, GuiPoint cursor) {
        int frame = playState.getFrame();
        graphic.drawImage(gifFrames[frame].getImage(), x, y, null);
    }

    @Override
    public boolean isInBounds(Player player, GuiPoint cursor) {
        // Bounds are half-open and use the first frame's size. With x 10 and width 20, cursor x
        // from 10 to 29 is inside and 30 is not.
        return cursor.getX() >= x && cursor.getX() < x + width && cursor.getY() >= y && cursor.getY() < y + height;
    }

    @Override
    public String getState(Player player, GuiPoint cursor) {
        // Moves at most one frame per call, and the next deadline counts from now rather than from
        // the missed one. With 100 ms frames and a deadline at 100, a call at 250 steps once and
        // sets the deadline to 350.
        if (!playState.isPaused() && playState.getNextFrameTime() < System.currentTimeMillis()) {
            // Wraps around: with 3 frames, index 2 goes to 0.
            playState.setFrame((playState.getFrame() + 1) % gifFrames.length);
            playState.setNextFrameTime(System.currentTimeMillis() + gifFrames[playState.getFrame()].getDuration());
        }
        int frame = playState.getFrame();
        // The id is renewed whenever the frames are replaced, so a new frame set gives a different
        // state even at the same index.
        return x + "x" + y + ">" + gifUUID + "#" + frame;
    }

    @Override
    public GifComponent clone(Interaction interaction) {
        // The copy keeps the current paused flag but restarts at frame 0 with a new id.
        return new GifComponent(id, clickAction, hidden, interaction, x, y, gifFrames, playState.isPaused());
    }

    @Override
    public GifComponent locateOn(Interaction interaction) {
        return (GifComponent) super.locateOn(interaction);
    }

    public GifFrame[] getGifFrames() {
        return gifFrames;
    }

    public void setPaused(boolean paused) {
        this.playState.setPaused(paused);
    }

    public void setFrame(int frame) {
        this.playState.setFrame(frame);
    }

    public void setGifFrames(GifFrame[] gifFrames) {
        this.gifUUID = UUID.randomUUID().toString();
        this.gifFrames = gifFrames;
        this.width = gifFrames[0].getWidth();
        this.height = gifFrames[0].getHeight();
    }
}
