/*
 * Keeps the paging state of a list view: the group component it belongs to, the items to show and
 * the current page, all replaceable through setters.
 */
package me.lansabex.advancedgui.utils.components.states;

import java.util.List;

import me.lansabex.advancedgui.utils.components.GroupComponent;

public class ListState<T> {

    private GroupComponent groupComponent;
    private List<T> items;
    private int page;

    /**
     * The list is stored as passed, not copied, so later changes the caller makes to it show up
     * here; page is not range-checked.
     */
    public ListState(GroupComponent groupComponent, List<T> items, int page) {
        this.groupComponent = groupComponent;
        this.items = items;
        this.page = page;
    }

    public GroupComponent getGroupComponent() {
        return groupComponent;
    }

    public List<T> getItems() {
        return items;
    }

    public int getPage() {
        return page;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setGroupComponent(GroupComponent groupComponent) {
        this.groupComponent = groupComponent;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
