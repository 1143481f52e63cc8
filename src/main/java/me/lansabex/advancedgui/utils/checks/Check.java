/*
 * Defines the single yes-or-no test that components and interactions use to decide something for a
 * player. Jackson builds the right implementation from a JSON object whose "type" property holds
 * one of the listed names. The primaryTrigger flag is passed to every implementation, and each one
 * decides for itself whether it matters.
 */
package me.lansabex.advancedgui.utils.checks;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonSubTypes;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonTypeInfo;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        // Jackson picks the implementation by matching the "type" property against these names
        // exactly, spaces and capitals included.
        @JsonSubTypes.Type(value = VisibilityCheck.class, name = "Visibility Check"),
        @JsonSubTypes.Type(value = ViewNextCheck.class, name = "View Next Check"),
        @JsonSubTypes.Type(value = PermissionCheck.class, name = "Permission Check"),
        @JsonSubTypes.Type(value = MoneyCheck.class, name = "Money Check"),
        @JsonSubTypes.Type(value = PlaceholderCheck.class, name = "Placeholder Check"),
        @JsonSubTypes.Type(value = NumberPlaceholderCheck.class, name = "Number Placeholder Check"),
        @JsonSubTypes.Type(value = ItemCheck.class, name = "Item Check"),
        @JsonSubTypes.Type(value = StandbyCheck.class, name = "Standby Check")
})
@FunctionalInterface
public interface Check {

    boolean check(Interaction interaction, Player player, boolean primaryTrigger);
}
