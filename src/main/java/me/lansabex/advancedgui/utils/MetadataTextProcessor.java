/*
 * Replaces every %meta.key% tag in a piece of text with the value stored under that key in the
 * interaction's metadata. Text without a tag is returned unchanged.
 */
package me.lansabex.advancedgui.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.lansabex.advancedgui.utils.interactions.Interaction;
import me.lansabex.advancedgui.utils.interactions.Metadata;

import org.bukkit.entity.Player;

/**
 * Text processor that allows usage of "%meta.*key*%" tags
 * to access metadata from the interaction it is being processed from.
 */
public class MetadataTextProcessor implements TextProcessor {
    /**
     * The key is everything between "%meta." and the next percent sign, so "%meta.coins%" yields
     * key "coins"; a key can never contain '%'.
     */
    private static final Pattern regex = Pattern.compile("%meta\\.(?<key>[^%]+)%");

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
        Matcher matcher = regex.matcher(text);
        // Returning early skips the buffer and the metadata lookup when no tag is present.
        if (!matcher.find())
            return text;

        //Replace placeholders
        StringBuffer sb = new StringBuffer();
        final Metadata metadata = interaction.getMetadata();
        do {
            String key = matcher.group("key");
            String value = metadata.get(key);
            // quoteReplacement keeps '$' and '\' in values literal. A missing key removes the tag
            // entirely, so "Hi %meta.x%!" becomes "Hi !".
            matcher.appendReplacement(sb, value != null ? Matcher.quoteReplacement(value) : "");
        }
        while (matcher.find());
        matcher.appendTail(sb);

        return sb.toString();
    }
}
