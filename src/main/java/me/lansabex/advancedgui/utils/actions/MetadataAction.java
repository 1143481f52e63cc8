/*
 * Writes or removes one key in the metadata held by the interaction.
 */
package me.lansabex.advancedgui.utils.actions;

import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class MetadataAction implements Action {

    private final String key;
    private final String value;

    /**
     * Unlike most actions, this constructor carries no JsonCreator annotation.
     */
    public MetadataAction(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void execute(Interaction interaction, Player player, boolean primary) {
        // A null value means remove the key instead of storing anything.
        if (value == null) {
            interaction.getMetadata().delete(key);
        } else {
            interaction.getMetadata().set(key, interaction.getLayout().processText(player, interaction, value));
        }
    }
}
