/*
 * Checks two rules that run without a server: how ListComponent moves between pages, clamps the
 * page and rebuilds its items, and which of the five comparison types, read from a bare JSON
 * ordinal, accepts a value that is less than, equal to or greater than 2. The paging test records
 * every builder call as "position:item", so each assertion sees exactly which items were built for
 * the current page and where each one sits on it.
 */
package me.lansabex.advancedgui.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.core.JsonParser;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.ObjectMapper;
import me.lansabex.advancedgui.utils.checks.NumberPlaceholderCheck.ComparisonType;
import me.lansabex.advancedgui.utils.components.DummyComponent;
import me.lansabex.advancedgui.utils.components.ListComponent;
import me.lansabex.advancedgui.utils.deserializer.ComparisonTypeDeserializer;

import org.junit.jupiter.api.Test;

/** Rules that need no server: ListComponent paging and the number check's comparisons. */
class RulesTest {

    @Test
    void listPagesMoveByStepSizeAndClampToTheLastPage() {
        List<String> built = new ArrayList<>();
        List<Integer> items = IntStream.range(0, 10).boxed().collect(Collectors.toList());
        ListItemBuilder<Integer> builder = (interaction, index, item) -> {
            built.add(index + ":" + item);
            return new DummyComponent("", null, false, null);
        };
        // Ten items with the last two arguments 4 and 4: the first nextPage shows items 4 to 7 and
        // the second shows items 8 and 9 at page positions 0 and 1. That makes page 2 the last
        // page, so a further nextPage stays there and a negative page becomes 0.
        ListComponent<Integer> pages = new ListComponent<>("l", null, false, null, items, builder, 4, 4);
        pages.nextPage();
        built.clear();
        pages.nextPage();
        assertEquals(Arrays.asList("0:8", "1:9"), built);
        pages.nextPage();
        assertEquals(2, pages.getPage());
        pages.setPage(-3);
        assertEquals(0, pages.getPage());

        List<Integer> shrinking = new ArrayList<>(items);
        // With the last argument 1, each page starts one item later but still holds four items, so
        // the last page is 10 - 4 = 6 and setPage(9) clamps to it, building items 6 to 9. After
        // the list shrinks to six items, refreshItems reads it again through the lambda and clamps
        // the page to 6 - 4 = 2.
        ListComponent<Integer> scroll = new ListComponent<>("s", null, false, null, interaction -> shrinking, builder, 4, 1);
        built.clear();
        scroll.setPage(9);
        assertEquals(Arrays.asList("0:6", "1:7", "2:8", "3:9"), built);
        shrinking.subList(6, 10).clear();
        scroll.refreshItems();
        assertEquals(2, scroll.getPage());
    }

    @Test
    void comparisonTypesReadByOrdinalCompareThePlaceholderValueWithTheGivenOne() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // Each group is one ordinal, and each letter tells whether 1, 2 or 3 passes against 2.
        // Read this way, ordinals 0 to 4 are less than, less or equal, equal, greater or equal and
        // greater.
        String expected = "TFF TTF FTF FTT FFT";
        StringBuilder actual = new StringBuilder();
        for (int ordinal = 0; ordinal < 5; ordinal++) {
            // The deserializer gets a parser that has already been moved onto the number token,
            // and it gets no context.
            JsonParser parser = mapper.getFactory().createParser(String.valueOf(ordinal));
            parser.nextToken();
            ComparisonType type = new ComparisonTypeDeserializer().deserialize(parser, null);
            for (double left = 1; left <= 3; left++) {
                actual.append(type.getPredicate().test(left, 2.0) ? 'T' : 'F');
            }
            actual.append(' ');
        }
        assertEquals(expected, actual.toString().trim());
    }
}
