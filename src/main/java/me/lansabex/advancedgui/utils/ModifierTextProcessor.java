/*
 * Applies per-word modifiers to text split on single spaces. A noColor: prefix strips § color
 * codes from that word and from every later word, a lengthN: prefix cuts the rest of the word to N
 * characters, and an addN: prefix adds N to the integer after the colon. Words are rewritten in
 * place in the array and then joined back with single spaces.
 */
package me.lansabex.advancedgui.utils;

import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

/**
 * The ModifierTextProcessor allows text modifiers to be added to
 * a string of text. This can be used for things like set the maximum
 * length, prevent colors from being displayed, etc.
 */
public class ModifierTextProcessor implements TextProcessor {

    /**
     * Process text for a specific interaction.
     *
     * @param player      The player the text will be displayed to.
     * @param interaction The interaction the text will be display within.
     * @param text        The text to be processed.
     * @return The processed text.
     */
    @Override
    public String processText(Player player, Interaction interaction, String text) {
        final String[] words = text.split(" ");
        boolean noColor = false;
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            boolean hasNoColorPrefix = word.startsWith("noColor:");
            // Once noColor is set it stays on, so "noColor:§aHi §bthere" becomes "Hi there": the
            // second word loses its color code without any prefix.
            if (hasNoColorPrefix || noColor) {
                //Enable no coloring and remove colors
                noColor = true;
                // Removes § followed by any single letter or digit; the prefix is dropped first,
                // only when this word carried it.
                word = word.substring(hasNoColorPrefix ? "noColor:".length() : 0).replaceAll("§[0-9a-zA-Z]", "");
                words[i] = word;
            }
            // The check runs on the already stripped word, so "noColor:length3:abcdef" first
            // becomes "length3:abcdef" and then "abc".
            if (word.matches("length[0-9]+:.*")) {
                //Cut off string after n characters
                int colonIndex = word.indexOf(':');
                // The digits between "length" and the first colon give the cap; for
                // "length3:abcdef" the cap is 3 and the result is "abc", while shorter text is
                // kept whole.
                int cutAfter = Integer.parseInt(word.substring("length".length(), colonIndex));
                String substring = word.substring(colonIndex + 1);
                if (substring.length() > cutAfter)
                    substring = substring.substring(0, cutAfter);
                words[i] = substring;
            } else if (word.matches("add-?[0-9]+:.*")) {
                //Add a number to the number after the colon
                int colonIndex = word.indexOf(':');
                // The optional minus allows negative addends: "add-2:10" gives addend -2 and the
                // word "8".
                int addend = Integer.parseInt(word.substring("add".length(), colonIndex));
                String substring = word.substring(colonIndex + 1);
                try {
                    // If the text after the colon is not an integer, the exception is swallowed
                    // and only the prefix is dropped, so "add5:abc" becomes "abc".
                    substring = Integer.toString(Integer.parseInt(substring) + addend);
                } catch (NumberFormatException ignore) {
                }
                words[i] = substring;
            }
        }
        // split drops trailing empty strings, so trailing spaces are lost, while runs of inner
        // spaces survive as empty words.
        return String.join(" ", words);
    }

    private enum ModifierType {
        LENGTH_CAP("limit", (player, interaction, s) -> "");

        private String name;
        private TextProcessor processor;

        ModifierType(String name, TextProcessor processor) {
            this.name = name;
            this.processor = processor;
        }

        public String getName() {
            return name;
        }

        public TextProcessor getProcessor() {
            return processor;
        }
    }

}
