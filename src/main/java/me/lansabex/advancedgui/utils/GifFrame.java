package me.lansabex.advancedgui.utils;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

/**
 * One full picture of an animated GIF and how long it shows, in milliseconds.
 */
public class GifFrame {

    private final BufferedImage image;
    private final int duration;
    private final int width;
    private final int height;

    private GifFrame(BufferedImage image, int duration, int width, int height) {
        this.image = image;
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    /**
     * Each frame is drawn over the picture left by the ones before it, after their disposal
     * ("restoreToBackgroundColor" clears the frame's area, "restoreToPrevious" undoes it).
     */
    public static GifFrame[] fromGif(InputStream in) {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try {
            reader.setInput(ImageIO.createImageInputStream(in));
            List<GifFrame> frames = new ArrayList<>();
            BufferedImage canvas = null;
            int count = reader.getNumImages(true);
            for (int i = 0; i < count; i++) {
                BufferedImage image = reader.read(i);
                IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode descriptor = child(root, "ImageDescriptor");
                IIOMetadataNode control = child(root, "GraphicControlExtension");
                int left = Integer.parseInt(descriptor.getAttribute("imageLeftPosition"));
                int top = Integer.parseInt(descriptor.getAttribute("imageTopPosition"));
                // delayTime is in 1/100 s.
                int delay = control == null ? 0 : Integer.parseInt(control.getAttribute("delayTime")) * 10;
                String disposal = control == null ? "none" : control.getAttribute("disposalMethod");

                if (canvas == null) {
                    IIOMetadata streamMetadata = reader.getStreamMetadata();
                    IIOMetadataNode screen = streamMetadata == null ? null
                            : child((IIOMetadataNode) streamMetadata.getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
                    canvas = screen == null ? new BufferedImage(left + image.getWidth(), top + image.getHeight(), BufferedImage.TYPE_INT_ARGB)
                            : new BufferedImage(Integer.parseInt(screen.getAttribute("logicalScreenWidth")),
                            Integer.parseInt(screen.getAttribute("logicalScreenHeight")), BufferedImage.TYPE_INT_ARGB);
                }
                BufferedImage previous = disposal.equals("restoreToPrevious") ? copy(canvas) : null;

                Graphics2D graphics = canvas.createGraphics();
                graphics.drawImage(image, left, top, null);
                frames.add(new GifFrame(copy(canvas), delay, canvas.getWidth(), canvas.getHeight()));

                if (disposal.equals("restoreToBackgroundColor")) {
                    graphics.setComposite(AlphaComposite.Clear);
                    graphics.fillRect(left, top, image.getWidth(), image.getHeight());
                } else if (disposal.equals("restoreToPrevious")) {
                    canvas = previous;
                }
                graphics.dispose();
            }
            return frames.toArray(new GifFrame[0]);
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to load gif: " + e.getMessage(), e);
        } finally {
            reader.dispose();
        }
    }

    private static IIOMetadataNode child(IIOMetadataNode node, String name) {
        return node.getElementsByTagName(name).getLength() == 0 ? null : (IIOMetadataNode) node.getElementsByTagName(name).item(0);
    }

    private static BufferedImage copy(BufferedImage image) {
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        copy.setData(image.getRaster());
        return copy;
    }

    /**
     * The same frame with another, already resized, picture.
     */
    public GifFrame resize(BufferedImage image, int width, int height) {
        return new GifFrame(image, duration, width, height);
    }

    public BufferedImage getImage() {
        return image;
    }

    public int getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
