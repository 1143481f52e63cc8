/*
 * Caches fonts, images and GIF frames decoded from base64 data URIs under string ids, and hands
 * out scaled copies that can be dithered. A lazily created singleton loads the default fonts from
 * the data folder's fonts directory when it is built, and first downloads each one from the
 * configured font host if that directory does not exist. The register methods decode data once per
 * id and return the cached object on later calls. Image and GIF registration store two separate
 * copies: one is served as is, and the other is the source whenever dithering is requested.
 * clear() drops all registered data except the default fonts.
 */
package me.lansabex.advancedgui.manager;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.utils.Dithering;
import me.lansabex.advancedgui.utils.GifFrame;

public class ResourceManager {
    private static ResourceManager instance = null;

    public static ResourceManager getInstance() {
        // The instance is built on the first call. Its constructor calls
        // AdvancedGUI.getInstance(), so the plugin instance must exist before this runs.
        return instance == null ? (instance = new ResourceManager()) : instance;
    }

    private static final String[] DEFAULT_FONTS = {
            "Anton",
            "Bitter",
            "IndieFlower",
            "Oswald",
            "PermanentMarker",
            "PressStart2P",
            "Roboto",
            "VT323",
            "Yoster"
    };

    public ResourceManager() {
        System.out.println("Loading default fonts...");
        File dir = new File(AdvancedGUI.getInstance().getDataFolder(), "fonts/");
        // The download runs only when the whole directory is missing. A font file missing from an
        // existing directory fails in the load loop below, where its stack trace is printed and
        // the other fonts still load.
        if(!dir.exists()) {
            System.out.println("Downloading fonts...");

            dir.mkdirs();
            for(String font : DEFAULT_FONTS) {
                try {
                    // The URL is the host string joined directly to the font name and ".ttf", so
                    // the host value has to end with its own path separator. A failed download is
                    // printed and skipped, and the loop moves on to the next font.
                    Files.copy(new URL(AdvancedGUI.getInstance().getConfigOptions().getFontHost() + font + ".ttf").openStream(), new File(AdvancedGUI.getInstance().getDataFolder(), "fonts/" + font + ".ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            System.out.println("Done downloading font");
        }

        for(String font : DEFAULT_FONTS) {
            try {
                File file = new File(AdvancedGUI.getInstance().getDataFolder(), "fonts/" + font + ".ttf");
                fonts.put(font, Font.createFont(Font.TRUETYPE_FONT, file));
            } catch (FontFormatException | IOException e) {
                e.printStackTrace();
            }
        }

        System.out.println("Done loading default font");
    }

    private Map<String, Font> fonts = new HashMap<>();

    private Map<String, BufferedImage> originalImages = new HashMap<>();
    private Map<String, BufferedImage> images = new HashMap<>();

    private Map<String, GifFrame[]> originalGifs = new HashMap<>();
    private Map<String, GifFrame[]> gifs = new HashMap<>();

    public Font registerFont(String id, String base64) {
        // A known id returns the cached font and ignores the new data.
        if(fonts.containsKey(id)) return fonts.get(id);

        // The input is taken as a data URI, and the part after the first comma is decoded:
        // "data:font/ttf;base64,AAAA" gives "AAAA". Input with no comma throws
        // ArrayIndexOutOfBoundsException here.
        String data = base64.split(",")[1];
        byte[] bytes = Base64.getDecoder().decode(data);

        try {
            Font font = Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(bytes));
            fonts.put(id, font);

            return font;
        } catch (FontFormatException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public BufferedImage registerImage(String id, String base64) {
        if(images.containsKey(id)) return images.get(id);

        String data = base64.split(",")[1];
        byte[] bytes = Base64.getDecoder().decode(data);

        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if(image == null) throw new IllegalArgumentException("Failed to load image: " + id + "! This is probably because the image has a wrong format. Only .png and .jpg are supported. " +
                    "Check the actual format of your image with https://www.checkfiletype.com/");

            // Copying pixel by pixel into TYPE_INT_ARGB gives every cached image the same pixel
            // layout, whatever format ImageIO returned.
            BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
            for (int i = 0; i < image.getWidth(); i++) {
                for (int j = 0; j < image.getHeight(); j++) {
                    copy.setRGB(i, j, image.getRGB(i, j));
                }
            }

            // The deep copy is a separate raster, so the dithering path always starts from its own
            // untouched pixels.
            originalImages.put(id, deepCopy(copy));
            images.put(id, copy);

            return copy;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public GifFrame[] registerGif(String id, String base64) {
        if(gifs.containsKey(id)) return gifs.get(id);

        String data = base64.split(",")[1];
        byte[] bytes = Base64.getDecoder().decode(data);

        // fromGif is called twice on fresh streams so the two maps hold separate frame arrays.
        originalGifs.put(id, GifFrame.fromGif(new ByteArrayInputStream(bytes)));

        GifFrame[] frames = GifFrame.fromGif(new ByteArrayInputStream(bytes));
        gifs.put(id, frames);

        return frames;
    }

    public Font getFont(String id) {
        return fonts.get(id);
    }

    public Font getFont(String id, float fontSize) {
        Font base = fonts.get(id);
        // Returns the cached font in plain style at the requested size, or null for an unknown id.
        return base == null ? null : base.deriveFont(Font.PLAIN, fontSize);
    }

    public BufferedImage getImage(String id) {
        return images.get(id);
    }

    public BufferedImage getImage(String id, int width, int height, boolean dithering) {
        // Only the images map is checked, because registerImage fills originalImages under the
        // same id at the same time.
        if(!images.containsKey(id)) return null;

        Map<String, BufferedImage> images = dithering ? this.originalImages : this.images;
        // resize always draws into a new image, so dithering it in place never alters a cached
        // image.
        BufferedImage image = resize(images.get(id), width, height);

        if(dithering) {
            Dithering.floydSteinbergDithering(image);
        }

        return image;
    }

    public GifFrame[] getGif(String id) {
        return gifs.get(id);
    }

    public GifFrame[] getGif(String id, int width, int height, boolean dithering) {
        if(!gifs.containsKey(id)) return null;

        Map<String, GifFrame[]> gifs = dithering ? this.originalGifs : this.gifs;
        GifFrame[] gif = gifs.get(id);
        GifFrame[] resized = new GifFrame[gif.length];

        // Each frame is scaled and, if requested, dithered on its own. The result goes into a new
        // array and the cached frames are left unchanged.
        for (int i = 0; i < gif.length; i++) {
            BufferedImage image = resize(gif[i].getImage(), width, height);

            if(dithering) {
                Dithering.floydSteinbergDithering(image);
            }

            resized[i] = gif[i].resize(image, width, height);
        }

        return resized;
    }

    public BufferedImage processImage(BufferedImage image, int width, int height, boolean dithering) {
        image = resize(image, width, height);

        if(dithering) {
            Dithering.floydSteinbergDithering(image);
        }

        return image;
    }

    /**
     * Keeps the default fonts, which only the constructor loads.
     */
    public void clear() {
        images.clear();
        gifs.clear();
        // retainAll on the key set removes the matching entries from the map itself.
        fonts.keySet().retainAll(Arrays.asList(DEFAULT_FONTS));
        originalImages.clear();
        originalGifs.clear();
    }

    private BufferedImage resize(final BufferedImage img, int newW, int newH) {
        // SCALE_REPLICATE copies whole pixels instead of blending them, so a 16x16 image scaled to
        // 128x128 turns each source pixel into an 8x8 block.
        Image scaledInstance = img.getScaledInstance(newW, newH, Image.SCALE_REPLICATE);
        BufferedImage image = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_ARGB);

        Graphics2D graphics = image.createGraphics();
        graphics.drawImage(scaledInstance, 0, 0, null);
        graphics.dispose();

        return image;
    }

    private BufferedImage deepCopy(BufferedImage bi) {
        ColorModel cm = bi.getColorModel();
        boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
        // copyData(null) allocates a new raster holding the same pixel values, and the new image
        // reuses the color model and premultiplied flag.
        WritableRaster raster = bi.copyData(null);
        return new BufferedImage(cm, raster, isAlphaPremultiplied, null);
    }
}
