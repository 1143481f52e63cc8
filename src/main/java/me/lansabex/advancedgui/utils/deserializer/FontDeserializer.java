/*
 * Builds a java.awt.Font from a JSON object with name and size by looking the name up in the
 * ResourceManager singleton and resizing the result.
 */
package me.lansabex.advancedgui.utils.deserializer;

import java.awt.Font;
import java.io.IOException;

import me.lansabex.advancedgui.manager.ResourceManager;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.core.JsonParser;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.DeserializationContext;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.JsonNode;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.ObjectMapper;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import me.lansabex.advancedgui.utils.exceptions.MissingResourceException;

public class FontDeserializer extends StdDeserializer<Font> {

    private static ObjectMapper mapper = new ObjectMapper();

    public FontDeserializer() {
        this(null);
    }

    protected FontDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public Font deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        JsonNode node = mapper.readTree(jsonParser);
        // A missing name or size field makes get return null, so the call fails with a
        // NullPointerException.
        String name = node.get("name").asText();
        float size = (float) node.get("size").asDouble();
        Font baseFont = ResourceManager.getInstance().getFont(name);
        if(baseFont == null) {
            // An unknown name stops deserialization with MissingResourceException naming the font.
            throw new MissingResourceException(name, "font");
        }
        // Returns a new plain-style font at the requested size, e.g. 12.5 gives 12.5 points,
        // whatever the base font's style.
        return baseFont.deriveFont(Font.PLAIN, size);
    }
}
