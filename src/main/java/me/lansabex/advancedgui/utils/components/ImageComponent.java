/*
 * Draws a fixed image at its position and takes its clickable rectangle from the image's size.
 * setImage stores the image, gives it a new random id and sets the width and height.
 */
package me.lansabex.advancedgui.utils.components;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.UUID;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonIgnore;
import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.actions.Action;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class ImageComponent extends RectangularComponent {

    private BufferedImage image;
    @JsonIgnore
    private String imageUUID;

    public ImageComponent(String id, Action clickAction, boolean hidden, Interaction interaction, int x, int y, BufferedImage image) {
        // Width and height start at 0, and setImage fills them in right after.
        super(id, clickAction, hidden, interaction, x, y, 0, 0);
        this.setImage(image);
    }

    @Override
    public void apply(Graphics graphic, Player player, GuiPoint cursor) {
        graphic.drawImage(this.image, this.x, this.y, null);
    }

    @Override
    public String getState(Player player, GuiPoint cursor) {
        // The size only changes through setImage, which also renews the id, so position and id are
        // enough for the state.
        return x + "x" + y + ">" + imageUUID;
    }

    @Override
    public ImageComponent clone(Interaction interaction) {
        // The copy shares the image object but gets its own id from setImage.
        return new ImageComponent(id, clickAction, hidden, interaction, x, y, image);
    }

    @Override
    public ImageComponent locateOn(Interaction interaction) {
        return (ImageComponent) super.locateOn(interaction);
    }

    public Image getImage() {
        return image;
    }

    public void setImage(BufferedImage image) {
        this.imageUUID = UUID.randomUUID().toString();
        this.image = image;
        // A BufferedImage already knows its size and returns it directly, so the observer callback
        // is a fallback that would set the field later.
        this.width = image.getWidth((img, infoflags, x, y, width, height) -> {
            this.width = width;
            return true;
        });
        this.height = image.getHeight((img, infoflags, x, y, width, height) -> {
            this.height = height;
            return true;
        });
    }
}
