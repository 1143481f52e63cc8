/*
 * Reads a single JSON integer and turns it into an InputHandler via InputHandler.limitHandler with
 * that number as the limit.
 */
package me.lansabex.advancedgui.utils.deserializer;

import java.io.IOException;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.core.JsonParser;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.DeserializationContext;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.ObjectMapper;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import me.lansabex.advancedgui.utils.InputHandler;

public class InputHandlerDeserializer extends StdDeserializer<InputHandler> {

    private static ObjectMapper mapper = new ObjectMapper();

    public InputHandlerDeserializer() {
        this(null);
    }

    protected InputHandlerDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public InputHandler deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        // A non-numeric token makes getIntValue throw instead of yielding a limit.
        int limit = jsonParser.getIntValue();
        // The lambda hands back the string it receives unchanged, so the limit passed alongside is
        // the only setting taken from JSON.
        return InputHandler.limitHandler((interaction, s) -> s, limit);
    }
}
