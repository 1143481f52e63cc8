// Stand-in for the Bukkit API: the handlers of one event class, in priority order.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();
    private final List<Registration> handlers = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : ALL) {
            list.unregister(plugin);
        }
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : ALL) {
            list.unregister(listener);
        }
    }

    public void unregister(Plugin plugin) {
        handlers.removeIf(r -> r.plugin == plugin);
    }

    public void unregister(Listener listener) {
        handlers.removeIf(r -> r.listener == listener);
    }

    /** Host side: adds a handler method for events of the given class (or its subclasses). */
    public synchronized void register(Listener listener, Plugin plugin, Method method, Class<?> eventClass, EventHandler eh) {
        List<Registration> sorted = new ArrayList<>(handlers);
        sorted.add(new Registration(listener, plugin, method, eventClass, eh));
        sorted.sort(Comparator.comparing(r -> r.annotation.priority()));
        handlers.clear();
        handlers.addAll(sorted);
    }

    /** Host side: calls the handlers in priority order. */
    public void call(Event event) {
        // Bukkit's own HandlerList has no dispatch method; there the plugin manager walks the
        // registered handlers instead.
        for (Registration r : handlers) {
            if (!r.eventClass.isInstance(event) || !r.plugin.isEnabled()
                    || r.annotation.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                r.method.invoke(r.listener, event);
            } catch (InvocationTargetException e) {
                r.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + r.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                // An inaccessible handler method throws out of the whole loop here, unlike Bukkit,
                // which logs the failure and goes on to the next handler.
                throw new IllegalStateException(e);
            }
        }
    }

    private static final class Registration {
        final Listener listener;
        final Plugin plugin;
        final Method method;
        final Class<?> eventClass;
        final EventHandler annotation;

        Registration(Listener listener, Plugin plugin, Method method, Class<?> eventClass, EventHandler annotation) {
            this.listener = listener;
            this.plugin = plugin;
            this.method = method;
            this.eventClass = eventClass;
            this.annotation = annotation;
        }
    }
}
