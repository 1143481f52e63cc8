/*
 * Turns a JSON integer into a NumberPlaceholderCheck.ComparisonType by using it as the constant's
 * ordinal.
 */
package me.lansabex.advancedgui.utils.deserializer;

import java.io.IOException;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.core.JsonParser;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.DeserializationContext;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.ObjectMapper;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import me.lansabex.advancedgui.utils.checks.NumberPlaceholderCheck;

public class ComparisonTypeDeserializer extends StdDeserializer<NumberPlaceholderCheck.ComparisonType> {

    private static ObjectMapper mapper = new ObjectMapper();

    public ComparisonTypeDeserializer() {
        this(null);
    }

    protected ComparisonTypeDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public NumberPlaceholderCheck.ComparisonType deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        int ordinal = jsonParser.getIntValue();
        // The number is the enum's declaration index, so reordering its constants changes what
        // saved values mean, and a negative value or one equal to or above values().length throws
        // ArrayIndexOutOfBoundsException.
        return NumberPlaceholderCheck.ComparisonType.values()[ordinal];
    }
}
