/*
 * Makes Jackson yield one fixed Interaction instance for a property, whatever the JSON holds,
 * including an explicit null.
 */
package me.lansabex.advancedgui.utils.deserializer;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.core.JsonParser;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.DeserializationContext;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.util.AccessPattern;
import me.lansabex.advancedgui.utils.interactions.Interaction;

public class InteractionDeserializer extends StdDeserializer<Interaction> {

    private final Interaction interaction;

    public InteractionDeserializer(Interaction interaction) {
        // The cast picks the Class overload among StdDeserializer constructors, which a bare null
        // would leave ambiguous.
        super((Class<?>) null);
        this.interaction = interaction;
    }
    @Override
    public Interaction deserialize(JsonParser p, DeserializationContext ctxt) {
        return interaction;
    }

    @Override
    public Interaction getNullValue(DeserializationContext ctxt) {
        return interaction;
    }

    @Override
    public AccessPattern getNullAccessPattern() {
        return AccessPattern.CONSTANT;
    }
}
