/*
 * Resolves a JSON object with an image name, width, height and optional dithering flag into a
 * BufferedImage obtained from the ResourceManager singleton for those settings.
 */
package me.lansabex.advancedgui.utils.deserializer;

import java.awt.image.BufferedImage;
import java.io.IOException;

import me.lansabex.advancedgui.manager.ResourceManager;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.core.JsonParser;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.DeserializationContext;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.JsonNode;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.ObjectMapper;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import me.lansabex.advancedgui.utils.exceptions.MissingResourceException;

public class ImageDeserializer extends StdDeserializer<BufferedImage> {

    private static ObjectMapper mapper = new ObjectMapper();

    public ImageDeserializer() {
        this(null);
    }

    protected ImageDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public BufferedImage deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        JsonNode node = mapper.readTree(jsonParser);
        String name = node.get("name").asText();
        // Name, width and height are required: a missing one makes get return null and throws
        // NullPointerException.
        int width = node.get("width").asInt();
        int height = node.get("height").asInt();
        // Dithering is optional; without the field it is false, e.g.
        // {"name":"a","width":16,"height":16} asks for an undithered 16 by 16 image.
        boolean dithering = node.has("dithering") && node.get("dithering").asBoolean();
        BufferedImage image = ResourceManager.getInstance().getImage(name, width, height, dithering);
        if(image == null) {
            // No image for these settings ends deserialization with MissingResourceException
            // tagged "image".
            throw new MissingResourceException(name, "image");
        }
        return image;
    }
}
