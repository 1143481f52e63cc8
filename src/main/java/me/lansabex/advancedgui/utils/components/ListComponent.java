/*
 * Shows one page of an item list as a group of child components and moves between pages. The items
 * come from a function of the interaction. The current page and the built group live in ListState,
 * and every page change rebuilds the group through buildItemGroup. Drawing, hit-testing, clicks
 * and state all go to that group, so the shown items change only through setPage, nextPage,
 * previousPage or refreshItems.
 */
package me.lansabex.advancedgui.utils.components;

import java.awt.Graphics;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.ListItemBuilder;
import me.lansabex.advancedgui.utils.actions.Action;
import me.lansabex.advancedgui.utils.components.states.ListState;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class ListComponent<T> extends Component {

    /**
     * Called at construction and on each refreshItems. The second constructor wraps a fixed list
     * in a function that ignores the interaction.
     */
    private Function<Interaction, List<T>> itemListGenerator;
    private ListItemBuilder<T> itemComponentBuilder;
    private int pageSize;
    /**
     * How far the window moves per page. It can differ from pageSize, so pages may overlap or skip
     * items.
     */
    private int stepSize;

    private ListState<T> listState;

    public ListComponent(String id, Action clickAction, boolean hidden, Interaction interaction, Function<Interaction, List<T>> itemListGenerator, ListItemBuilder<T> itemComponentBuilder, int pageSize, int stepSize) {
        super(id, clickAction, hidden, interaction);
        this.itemListGenerator = itemListGenerator;
        this.itemComponentBuilder = itemComponentBuilder;
        this.pageSize = pageSize;
        this.stepSize = stepSize;
        List<T> list = itemListGenerator.apply(interaction);
        this.listState = new ListState<>(buildItemGroup(list, 0), list, 0);
    }

    public ListComponent(String id, Action clickAction, boolean hidden, Interaction interaction, List<T> globalItemList, ListItemBuilder<T> itemComponentBuilder, int pageSize, int stepSize) {
        this(id, clickAction, hidden, interaction, ignored -> globalItemList, itemComponentBuilder, pageSize, stepSize);
    }

    private GroupComponent buildItemGroup(List<T> items, int page) {
        List<Component> list = IntStream.range(0, pageSize).mapToObj(index -> {
            // A page starts at page times stepSize: with stepSize 3 and pageSize 4, page 2 covers
            // items 6 to 9. The builder receives the slot index from 0 to pageSize-1, not
            // itemIndex.
            int itemIndex = page * stepSize + index;
            // Slots past the end of the list give null and are dropped, so the last page may hold
            // fewer components.
            return items.size() > itemIndex ? itemComponentBuilder.buildListItem(interaction, index, items.get(itemIndex)) : null;
        }).filter(Objects::nonNull).collect(Collectors.toList());
        return new GroupComponent("", null, false, interaction, list);
    }

    public void refreshItems() {
        this.listState.setItems(itemListGenerator.apply(interaction));
        // Reapplies the current page so it is clamped to the new list's range, and rebuilds the
        // group from the new items.
        this.setPage(this.listState.getPage());
    }

    public void nextPage() {
        setPage(getPage() + 1);
    }

    public void previousPage() {
        setPage(getPage() - 1);
    }

    public int getPage() {
        return this.listState.getPage();
    }

    public int getMaxPage() {
        int size = this.listState.getItems().size();
        // An empty list gives 0. Otherwise the result is ceil((size - pageSize) / stepSize), at
        // least 0. For example, 10 items with stepSize 1 and pageSize 4 give 6, and that page
        // shows items 6 to 9.
        return Math.max(size == 0 ? 0 : (int) Math.ceil((double) (size - pageSize) / stepSize), 0);
    }

    public void setPage(int page) {
        int maxPage = getMaxPage();
        // Clamping to 0 through getMaxPage means nextPage on the last page, or previousPage on
        // page 0, leaves the page as it is. The group is still rebuilt. With an empty list both
        // limits are 0.
        if (page > maxPage) {
            page = maxPage;
        }
        if (page < 0) {
            page = 0;
        }
        this.listState.setPage(page);
        this.listState.setGroupComponent(buildItemGroup(listState.getItems(), page));
    }

    @Override
    public void apply(Graphics graphic, Player player, GuiPoint cursor) {
        this.listState.getGroupComponent().apply(graphic, player, cursor);
    }

    @Override
    public boolean isInBounds(Player player, GuiPoint cursor) {
        return this.listState.getGroupComponent().isInBounds(player, cursor);
    }

    @Override
    public String getState(Player player, GuiPoint cursor) {
        return this.listState.getGroupComponent().getState(player, cursor);
    }

    @Override
    public ListComponent<T> clone(Interaction interaction) {
        // The copy generates its items again for the new interaction and starts at page 0, not at
        // the current page.
        return new ListComponent<>(id, clickAction, hidden, interaction, itemListGenerator, itemComponentBuilder, pageSize, stepSize);
    }

    @Override
    public ListComponent<T> locateOn(Interaction interaction) {
        return (ListComponent<T>) super.locateOn(interaction);
    }

    @Override
    public void onClick(Player player, GuiPoint cursor, boolean isPrimary) {
        super.onClick(player, cursor, isPrimary);
        // Runs its own click action first, then passes the click to the group of the current page.
        this.listState.getGroupComponent().onClick(player, cursor, isPrimary);
    }
}
