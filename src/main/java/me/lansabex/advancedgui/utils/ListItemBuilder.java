package me.lansabex.advancedgui.utils;

import me.lansabex.advancedgui.utils.components.Component;
import me.lansabex.advancedgui.utils.interactions.Interaction;

/**
 * An object responsible for building a list item
 * to be displayed in a ListView.
 *
 * @param <T> The type of list being built by the builder.
 */
@FunctionalInterface
public interface ListItemBuilder<T> {

    /**
     * Build a list item from a object.
     *
     * @param interaction The interaction the list is constructed within.
     * @param index       The index of the item to build.
     * @param item        The object being built into a item.
     * @return The built component.
     */
    Component buildListItem(Interaction interaction, int index, T item);

}
