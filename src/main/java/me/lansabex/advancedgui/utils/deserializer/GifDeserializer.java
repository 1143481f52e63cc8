/*
 * Resolves a JSON object naming an animation and its target width, height and optional dithering
 * flag into the frames the ResourceManager singleton supplies for those settings.
 */
package me.lansabex.advancedgui.utils.deserializer;

import java.io.IOException;

import me.lansabex.advancedgui.manager.ResourceManager;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.core.JsonParser;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.DeserializationContext;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.JsonNode;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.ObjectMapper;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import me.lansabex.advancedgui.utils.GifFrame;
import me.lansabex.advancedgui.utils.exceptions.MissingResourceException;

public class GifDeserializer extends StdDeserializer<GifFrame[]> {

    private static ObjectMapper mapper = new ObjectMapper();

    public GifDeserializer() {
        this(null);
    }

    protected GifDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public GifFrame[] deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        JsonNode node = mapper.readTree(jsonParser);
        String name = node.get("name").asText();
        // A missing name, width or height makes get return null and the call fails with a
        // NullPointerException.
        int width = node.get("width").asInt();
        int height = node.get("height").asInt();
        // The has check comes first so an absent dithering field means false instead of a null
        // dereference.
        boolean dithering = node.has("dithering") && node.get("dithering").asBoolean();
        GifFrame[] gif = ResourceManager.getInstance().getGif(name, width, height, dithering);
        if(gif == null) {
            // A null result from the manager stops deserialization with MissingResourceException
            // naming the gif.
            throw new MissingResourceException(name, "gif");
        }
        return gif;
    }
}
