/*
 * Drives one server through the plug-in API from a test. A LayoutExtension and a Listener record
 * layout loads and GUI register, begin, exit and unregister events into the shared events list,
 * and take() drains that list for each assertion. A text processor rewrites a component's click
 * message, and components looked up by id in the interaction's tree and in the layout's template
 * tree are changed while pixels on the frame's map show the result. The interaction field always
 * holds the most recently begun interaction, so later changes act on the current one.
 */
package me.lansabex.advancedgui;

import static me.lansabex.advancedgui.GuiTest.aim;
import static me.lansabex.advancedgui.GuiTest.mapId;
import static me.lansabex.advancedgui.GuiTest.onMain;
import static me.lansabex.advancedgui.GuiTest.place;
import static me.lansabex.advancedgui.TestSupport.BLUE;
import static me.lansabex.advancedgui.TestSupport.GREEN;
import static me.lansabex.advancedgui.TestSupport.RED;
import static me.lansabex.advancedgui.TestSupport.WHITE;
import static me.lansabex.advancedgui.TestSupport.layout;
import static me.lansabex.advancedgui.TestSupport.msg;
import static me.lansabex.advancedgui.TestSupport.rect;
import static me.lansabex.advancedgui.TestSupport.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.lansabex.advancedgui.manager.LayoutManager;
import me.lansabex.advancedgui.utils.GuiInstance;
import me.lansabex.advancedgui.utils.GuiWallInstance;
import me.lansabex.advancedgui.utils.Layout;
import me.lansabex.advancedgui.utils.LayoutExtension;
import me.lansabex.advancedgui.utils.actions.ViewChangeAction;
import me.lansabex.advancedgui.utils.components.TextComponent;
import me.lansabex.advancedgui.utils.components.ViewComponent;
import me.lansabex.advancedgui.utils.events.GuiInteractionBeginEvent;
import me.lansabex.advancedgui.utils.events.GuiInteractionExitEvent;
import me.lansabex.advancedgui.utils.events.GuiWallInstanceRegisterEvent;
import me.lansabex.advancedgui.utils.events.GuiWallInstanceUnregisterEvent;
import me.lansabex.advancedgui.utils.events.LayoutLoadEvent;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.block.BlockFace;
import org.bukkit.entity.ItemFrame;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 16: the API as another plug-in uses it (registered with the running AdvancedGUI as owner):
 * layout extensions, text processors, the GUI events, and components changed by id.
 */
class ApiTest {

    @TempDir
    File dir;

    /**
     * Listener callbacks add entries from the server thread while the test thread reads them,
     * hence a copy-on-write list and a volatile field.
     */
    static final List<String> events = new CopyOnWriteArrayList<>();
    static volatile Interaction interaction;

    public static class Extension implements LayoutExtension {
        @Override
        @EventHandler
        public void onLayoutLoad(LayoutLoadEvent event) {
            events.add("load " + event.getLayout().getName());
        }
    }

    public static class GuiEvents implements Listener {
        /**
         * Casts to GuiWallInstance, so only wall GUIs can be reported; the result looks like "#1".
         */
        static String id(GuiInstance gui) {
            return "#" + ((GuiWallInstance) gui).getId();
        }

        @EventHandler
        public void onRegister(GuiWallInstanceRegisterEvent event) {
            events.add("register " + id(event.getGuiInstance()));
        }

        @EventHandler
        public void onUnregister(GuiWallInstanceUnregisterEvent event) {
            events.add("unregister " + id(event.getGuiInstance()));
        }

        @EventHandler
        public void onBegin(GuiInteractionBeginEvent event) {
            interaction = event.getInteraction();
            events.add("begin " + event.getPlayer().getName() + " " + id(event.getGuiInstance()));
        }

        @EventHandler
        public void onExit(GuiInteractionExitEvent event) {
            events.add("exit " + event.getPlayer().getName() + " " + id(event.getGuiInstance()));
        }
    }

    static List<String> take() {
        // Copies first and then removes the copied entries, so an event added between the two
        // steps stays for the next take.
        List<String> taken = new ArrayList<>(events);
        events.removeAll(taken);
        return taken;
    }

    @Test
    void extensionsTextProcessorsEventsAndComponentChanges() throws Exception {
        try (TestSupport t = new TestSupport(dir)) {
            t.writeLayout("api", layout("Api", 1, 1, String.join(",", text("txt", 70, 124, 40, "", "#FFFFFF"),
                    rect("box", 0, 0, 64, 128, "#FF0000", msg("X|%meta.none%")),
                    "{\"type\":\"View\",\"id\":\"view\",\"defaultComponent\":" + rect("v1", 64, 0, 64, 64, "#FF0000", null)
                            + ",\"views\":[" + rect("v2", 64, 0, 64, 64, "#4040FF", null) + "]}",
                    rect("bg", 0, 0, 128, 128, "#007C00", null))));
            t.writeLayout("other", layout("Other", 2, 2, ""));
            t.start();
            t.join("A");
            t.host.waitTicks(2);
            AdvancedGUI plugin = AdvancedGUI.getInstance();
            // Registering fires a load event for each layout already loaded, here Api and Other;
            // sorting makes the check independent of their order.
            LayoutManager.getInstance().registerLayoutExtension(new Extension(), plugin);
            List<String> loads = take();
            loads.sort(null);
            assertEquals(Arrays.asList("load Api", "load Other"), loads);
            t.writeLayout("later", layout("Later", 1, 1, ""));
            // A reload fires loads again, now including the Later file written after start.
            t.host.command("A", "ag reload");
            t.await(() -> t.host.messages("A").contains("§aDone"), "reload");
            loads = take();
            loads.sort(null);
            assertEquals(Arrays.asList("load Api", "load Later", "load Other"), loads);

            List<String> processed = new CopyOnWriteArrayList<>();
            Layout api = LayoutManager.getInstance().getLayout("Api");
            // The processor turns X into %meta.none%Y before placeholders are filled in, so
            // X|%meta.none% becomes %meta.none%Y|%meta.none% and the player receives Y|, with both
            // placeholders resolving to nothing.
            api.registerTextProcessor((player, in, text) -> {
                processed.add(text);
                return text.replace("X", "%meta.none%Y");
            });
            onMain(t, () -> t.host.server().getPluginManager().registerEvents(new GuiEvents(), plugin));
            ItemFrame frame = t.host.hangFrames(0, 6, -20, BlockFace.SOUTH, 1, 1).get(0);
            place(t, "A", 0, 6, -20, "Api");
            // Placing fires register and then begin for the placer, who stands 3 blocks away.
            assertEquals(Arrays.asList("register #1", "begin A #1"), take());
            int map = mapId(frame);
            // Pixel 96,32 lies inside the view's default v1 rectangle (64..127 across, 0..63
            // down), which is drawn red.
            t.awaitPixel("A", map, 96, 32, RED);

            // Aims at 32,64, inside box, whose click message passes through the processor exactly
            // once.
            aim(t, "A", BlockFace.SOUTH, 0, 6, -20, 32, 64, 3);
            t.host.waitTicks(3);
            int skip = t.host.messages("A").size();
            t.host.rightClick("A");
            assertEquals(Arrays.asList("Y|"), GuiTest.since(t, "A", skip));
            assertEquals(Arrays.asList("X|%meta.none%"), processed);

            onMain(t, () -> interaction.getComponentTree().locate("txt", TextComponent.class).setText("WW"));
            t.await(() -> LayoutContentTest.anyPixel(t, "A", map, 64, 64, 64, WHITE), "the changed text");
            // Hiding box uncovers bg beneath it at 32,64, so that pixel turns green.
            onMain(t, () -> interaction.getComponentTree().locate("box").setHidden(true));
            t.awaitPixel("A", map, 32, 64, GREEN);
            onMain(t, () -> interaction.getComponentTree().locate("view", ViewComponent.class).setView("v2"));
            t.awaitPixel("A", map, 96, 32, BLUE);
            assertFalse(LayoutContentTest.anyPixel(t, "A", map, 64, 0, 64, RED), "the default view is gone");
            // The new bg action switches the view back to v1 through runAfterClick; the
            // right-click now lands on bg because box is hidden.
            onMain(t, () -> interaction.getComponentTree().locate("bg").setClickAction((in, player, primary) ->
                    in.runAfterClick(() -> new ViewChangeAction("view", "v1").execute(in, player, primary))));
            t.host.rightClick("A");
            t.awaitPixel("A", map, 96, 32, RED);

            // Teleporting away and back ends the interaction and begins a new one, which onBegin
            // stores in interaction. That new interaction is built from the changed template, so
            // it shows v2.
            onMain(t, () -> api.getTemplateComponentTree().locate("view", ViewComponent.class).setView("v2"));
            t.host.teleport("A", 0, 4, 100);
            t.host.teleport("A", 0.5, 4, -18);
            t.awaitPixel("A", map, 96, 32, BLUE);
            onMain(t, () -> interaction.getComponentTree().locate("view", ViewComponent.class).setView("v1"));
            t.awaitPixel("A", map, 96, 32, RED);
            t.host.quit("A");
            t.host.command(null, "ag delete 1");
            // The exit and begin come from the two teleports, the last exit from quitting, and
            // unregister from the console's delete.
            assertEquals(Arrays.asList("exit A #1", "begin A #1", "exit A #1", "unregister #1"), take());
        }
    }
}
