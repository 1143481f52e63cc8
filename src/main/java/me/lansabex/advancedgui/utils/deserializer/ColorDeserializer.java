/*
 * Lets Jackson turn a JSON hex colour string into a java.awt.Color with alpha. It drops the first
 * character, reads six hex digits as RGB and, when two more follow, reads those as alpha.
 */
package me.lansabex.advancedgui.utils.deserializer;

import java.awt.Color;
import java.io.IOException;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.core.JsonParser;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.DeserializationContext;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.deser.std.StdDeserializer;

/**
 * Reads "#RRGGBB" (opaque) or "#RRGGBBAA".
 */
public class ColorDeserializer extends StdDeserializer<Color> {

    public ColorDeserializer() {
        this(null);
    }

    protected ColorDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public Color deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        String hex = jsonParser.getValueAsString().substring(1);
        // Fewer than six digits throws StringIndexOutOfBoundsException and non-hex digits throw
        // NumberFormatException; with seven digits the alpha stays 255, and anything past the
        // eighth digit is ignored.
        int rgb = Integer.parseInt(hex.substring(0, 6), 16);
        int alpha = hex.length() >= 8 ? Integer.parseInt(hex.substring(6, 8), 16) : 255;
        // Example: "#FF000080" gives rgb 0xFF0000 and alpha 0x80, packed as 0x80FF0000; passing
        // true keeps those alpha bits instead of forcing the colour opaque.
        return new Color(alpha << 24 | rgb, true);
    }
}
