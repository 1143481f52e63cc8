/*
 * Pairs a fixed image URL with an image that starts null and is filled in later; isReady reports
 * whether that has happened.
 */
package me.lansabex.advancedgui.utils.components.states;

import java.awt.image.BufferedImage;

public class RemoteImageState {

    private final String imageUrl;
    private BufferedImage image;

    public RemoteImageState(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public BufferedImage getImage() {
        return image;
    }

    public boolean isReady() {
        return image != null;
    }

    /**
     * Passing null makes isReady false again.
     */
    public void setImage(BufferedImage image) {
        this.image = image;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
