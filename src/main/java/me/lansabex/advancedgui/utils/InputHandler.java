/*
 * Defines a function that turns an interaction's current input text into new text, with a helper
 * that caps the length of the result.
 */
package me.lansabex.advancedgui.utils;

import java.util.function.BiFunction;

import me.lansabex.advancedgui.utils.interactions.Interaction;

@FunctionalInterface
public interface InputHandler {

    String processInput(Interaction interaction, String current);

    static InputHandler limitHandler(BiFunction<Interaction, String, String> func, int maxSize) {
        return (interaction, str) -> {
            str = func.apply(interaction, str);
            if(str.length() > maxSize) {
                // Keeps the last maxSize characters, so "abcdef" with a limit of 4 becomes "cdef".
                str = str.substring(str.length() - maxSize);
            }
            return str;
        };
    }

}
