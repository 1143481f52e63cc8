/*
 * Passes when the balance that the plugin's money resolver reports for the player is at least the
 * configured amount.
 */
package me.lansabex.advancedgui.utils.checks;

import java.util.function.Function;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonIgnore;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class MoneyCheck implements Check {

    private final int amount;
    @JsonIgnore
    private final Function<Player, Double> moneyResolver;

    @JsonCreator
    public MoneyCheck(int amount) {
        this.amount = amount;
        // The resolver is fetched once, when the check is built, and is never serialized. If no
        // resolver was available at that moment, this check always fails.
        this.moneyResolver = AdvancedGUI.getInstance().getMoneyResolver();
    }

    @Override
    public boolean check(Interaction interaction, Player player, boolean primaryTrigger) {
        // The double balance is compared with the int amount, so amount 100 passes at 100.0 and
        // fails at 99.99.
        return moneyResolver != null && moneyResolver.apply(player) >= amount;
    }
}
