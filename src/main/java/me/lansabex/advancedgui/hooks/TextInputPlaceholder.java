package me.lansabex.advancedgui.hooks;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.utils.components.TextInputComponent;

import org.bukkit.entity.Player;

/**
 * %advancedgui_<text input id>% gives the current input of that text input in the interaction of
 * the player it is resolved for, or "" when he has none.
 */
public class TextInputPlaceholder extends PlaceholderExpansion {

    private static final TextInputPlaceholder instance = new TextInputPlaceholder();

    public static TextInputPlaceholder getInstance() {
        return instance;
    }

    /**
     * Text inputs are created and resolved on several threads.
     */
    private final Set<TextInputComponent> activeInputs = ConcurrentHashMap.newKeySet();

    public void addActiveInput(TextInputComponent input) {
        activeInputs.add(input);
    }

    public void removeActiveInput(TextInputComponent input) {
        activeInputs.remove(input);
    }

    @Override
    public String onPlaceholderRequest(Player player, String params) {
        if (player == null) {
            return "";
        }
        return activeInputs.stream()
                .filter(input -> input.getId().equals(params) && input.getInteraction() != null && input.getInteraction().contains(player))
                .map(TextInputComponent::getInput)
                .findAny().orElse("");
    }

    @Override
    public String getIdentifier() {
        return "advancedgui";
    }

    @Override
    public String getAuthor() {
        return "Kestrel";
    }

    @Override
    public String getVersion() {
        return AdvancedGUI.getInstance().getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }
}
