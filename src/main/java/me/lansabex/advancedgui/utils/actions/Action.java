/*
 * Contract for one step that runs when a player interacts with a GUI layout. Implementations read
 * the interaction, the acting player and the primary flag. Composite steps such as checks, lists
 * and delays hold further actions and forward all three arguments to them unchanged, so whole
 * trees of actions can be built from configuration data.
 */
package me.lansabex.advancedgui.utils.actions;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonSubTypes;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonTypeInfo;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

/**
 * Jackson reads the "id" property of each JSON object and builds the subclass registered under
 * that name here, so a new action type must be added to this list before it can be loaded.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "id")
@JsonSubTypes({
        @JsonSubTypes.Type(value = CheckAction.class, name = "Check"),
        @JsonSubTypes.Type(value = CommandAction.class, name = "Command"),
        @JsonSubTypes.Type(value = PermissionAction.class, name = "Permission"),
        @JsonSubTypes.Type(value = MoneyAction.class, name = "Money"),
        @JsonSubTypes.Type(value = MetadataAction.class, name = "Metadata"),
        @JsonSubTypes.Type(value = ListAction.class, name = "List"),
        @JsonSubTypes.Type(value = MessageAction.class, name = "Message"),
        @JsonSubTypes.Type(value = ViewChangeAction.class, name = "View"),
        @JsonSubTypes.Type(value = ViewNextAction.class, name = "View Next"),
        @JsonSubTypes.Type(value = DelayAction.class, name = "Delay"),
        @JsonSubTypes.Type(value = GifControlAction.class, name = "GIF Control"),
        @JsonSubTypes.Type(value = VisibilityAction.class, name = "Visibility")
})
@FunctionalInterface
public interface Action {

    // Runs this action for the player; composite actions pass the same interaction, player and
    // primary flag down to their children.
    void execute(Interaction interaction, Player player, boolean primary);
}
