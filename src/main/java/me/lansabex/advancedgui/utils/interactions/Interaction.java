/*
 * Base for a session on a Layout; each instance owns its own component tree, either cloned from a
 * template or built by a generator that receives the new instance. Clicks go through the
 * synchronized click method, which drops a click that comes less than 120 ms after the last
 * accepted one and passes the rest to the tree's onClick. Tasks given to runAfterClick while that
 * call runs are queued and run when it ends. Subclasses decide which players belong and which
 * Metadata is used.
 */
package me.lansabex.advancedgui.utils.interactions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.Layout;
import me.lansabex.advancedgui.utils.components.GroupComponent;

import org.bukkit.entity.Player;

public abstract class Interaction {

	protected final Layout layout;
	protected final GroupComponent componentTree;
	private final List<Runnable> afterClickActions = new ArrayList<>();
	/**
	 * The flag is volatile because runAfterClick reads it outside the click lock.
	 */
	private volatile boolean executingClick = false;
	private long lastClickTime = System.currentTimeMillis();

	public Interaction(Layout layout, GroupComponent templateComponentTree) {
		this.layout = layout;
		this.componentTree = templateComponentTree.clone(this);
	}

	public Interaction(Layout layout, Function<Interaction, GroupComponent> componentTreeGenerator) {
		this.layout = layout;
		this.componentTree = componentTreeGenerator.apply(this);
	}

	public Layout getLayout() {
		return layout;
	}

	public abstract void join(Player player);

	public abstract void quit(Player player);

	public abstract boolean contains(Player player);

	public void runAfterClick(Runnable task) {
		if (!executingClick) {
			task.run();
		} else {
			afterClickActions.add(task);
		}
	}

	public boolean isDefaultInteraction() {
		return false;
	}

	public GroupComponent getComponentTree() {
		return componentTree;
	}

	public synchronized void click(Player player, GuiPoint cursor) {
		long currentTimeMillis = System.currentTimeMillis();
		// Example: if one click is accepted at 1000 ms and another comes at 1100 ms, the gap of
		// 100 ms is under 120, so the second click is dropped and lastClickTime stays at 1000.
		if ((currentTimeMillis - lastClickTime) < 120) {
			return;
		}
		lastClickTime = currentTimeMillis;
		try {
			executingClick = true;
			getComponentTree().onClick(player, cursor, true);
		} finally {
			// Queued tasks still run when onClick throws; a task queued by one of them runs after it.
			while (!afterClickActions.isEmpty()) {
				afterClickActions.remove(0).run();
			}
			executingClick = false;
		}
	}

	public abstract Metadata getMetadata();
}
