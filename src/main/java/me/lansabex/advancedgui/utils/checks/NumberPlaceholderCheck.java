/*
 * Resolves a placeholder text through the interaction's layout, parses the result as a number, and
 * compares it with a fixed value using the chosen comparison. Text that does not parse as a number
 * makes the check fail instead of throwing.
 */
package me.lansabex.advancedgui.utils.checks;

import java.util.function.BiPredicate;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class NumberPlaceholderCheck implements Check {

    private final String placeholder;
    private final double value;
    private final ComparisonType comparisonType;

    @JsonCreator
    public NumberPlaceholderCheck(String placeholder, double value, ComparisonType comparisonType) {
        this.placeholder = placeholder;
        this.value = value;
        this.comparisonType = comparisonType;
    }

    @Override
    public boolean check(Interaction interaction, Player player, boolean primaryTrigger) {
        try {
            // Double.parseDouble ignores surrounding whitespace and accepts forms such as "1e3",
            // but text like "12 coins" throws and ends in the catch block.
            double realValue = Double.parseDouble(interaction.getLayout().processText(player, interaction, placeholder));
            // The resolved value is the left operand. For example, GREATER with value 5 passes
            // when the placeholder resolves to 7, because 7 > 5.
            return comparisonType.getPredicate().test(realValue, value);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Each constant is applied as predicate.test(resolved, configured).
     */
    public enum ComparisonType {
        LESS((v1, v2) -> v1 < v2),
        LESS_EQ((v1, v2) -> v1 <= v2),
        /**
         * Double::equals compares the values exactly, so 0.1 + 0.2 does not equal 0.3. It also
         * treats NaN as equal to NaN and 0.0 as different from -0.0, unlike the other operators.
         */
        EQUAL(Double::equals),
        GREATER_EQ((v1, v2) -> v1 >= v2),
        GREATER((v1, v2) -> v1 > v2);

        private BiPredicate<Double, Double> predicate;

        ComparisonType(BiPredicate<Double, Double> predicate) {
            this.predicate = predicate;
        }

        public BiPredicate<Double, Double> getPredicate() {
            return predicate;
        }
    }
}
