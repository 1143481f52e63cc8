/*
 * Maps a JSON integer to TextComponent.Alignment: 0 is LEFT, 1 is CENTER and any other value is
 * RIGHT.
 */
package me.lansabex.advancedgui.utils.deserializer;

import java.io.IOException;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.core.JsonParser;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.DeserializationContext;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.ObjectMapper;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import me.lansabex.advancedgui.utils.components.TextComponent;

public class TextAlignmentDeserializer extends StdDeserializer<TextComponent.Alignment> {

    private static ObjectMapper mapper = new ObjectMapper();

    public TextAlignmentDeserializer() {
        this(null);
    }

    protected TextAlignmentDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public TextComponent.Alignment deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        // Reads the current token as an int; a non-numeric token makes getIntValue throw.
        int intValue = jsonParser.getIntValue();
        if (intValue == 0) {
            return TextComponent.Alignment.LEFT;
        } else if (intValue == 1) {
            return TextComponent.Alignment.CENTER;
        }
        // Every other integer falls through here: 2 gives RIGHT, and so do -1 and 99, so this
        // never fails on a number.
        return TextComponent.Alignment.RIGHT;
    }
}
