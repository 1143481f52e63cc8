package me.lansabex.advancedgui.utils.components;

import java.util.List;
import java.util.stream.Collectors;

import me.lansabex.advancedgui.utils.actions.Action;
import me.lansabex.advancedgui.utils.interactions.Interaction;

/**
 * Component to switch between views
 */
public class ViewComponent extends AdaptiveComponent {
  private final List<Component> views;

  /**
   * @param id          Component id to identify input responses
   * @param clickAction Click response {@link Action}
   * @param hidden      Determines if a {@link Component} should be rendered (should support toggle)
   * @param defaultComponent Default view component
   * @param views list of views
   */
  public ViewComponent(String id, Action clickAction, boolean hidden, Interaction interaction, Component defaultComponent, List<Component> views) {
    super(id, clickAction, hidden, interaction, defaultComponent);

    // Kept by reference and may be modified here, so the list must be mutable.
    this.views = views;

    // After this the default component is always in the list, at index 0 if it had to be added.
    if(!views.contains(defaultComponent)) {
      views.add(0, defaultComponent);
    }
  }

  public void setView(String componentId) {
    // With duplicate ids, findAny may return any of the matches.
    adapt(views.stream().filter(c -> c.getId().equals(componentId)).findAny().orElse(null));
  }

  public List<Component> getViews() {
    return views;
  }

  @Override
  public ViewComponent clone(Interaction interaction) {
    // The current view is one of the views, so its clone stands in its own place and the
    // constructor adds nothing.
    Component clonedComponent = component.clone(interaction);
    List<Component> clonedViews =
            views.stream()
            .map(e -> e == component ? clonedComponent : e.clone(interaction))
            .collect(Collectors.toList());

      return new ViewComponent(id, clickAction, hidden, interaction, clonedComponent, clonedViews);
  }

  @Override
  public ViewComponent locateOn(Interaction interaction) {
      return (ViewComponent) super.locateOn(interaction);
  }

  /**
   * Checks this component first, then each view in order, and returns the first match, or null if
   * nothing matches.
   */
  @Override
  public Component locate(String componentId) {
      if (id.equals(componentId)){
          return this;
      }
    for (Component component : views) {
        Component found = component.locate(componentId);
        if (found!=null) {
          return found;
        }
    }
    return null;
  }
}
