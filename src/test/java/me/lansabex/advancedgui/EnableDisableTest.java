/*
 * Starts the plug-in twice in one data folder. The first start has no config or fonts and checks
 * that the bundled config is copied byte for byte and that data.json and the layout folder are
 * created. The second start has a written layout, saved GUIs and an empty config, and checks that
 * fonts are fetched, GUIs restored, a GUI item drawn, and the sync socket opened and then closed
 * with the plug-in.
 */
package me.lansabex.advancedgui;

import static me.lansabex.advancedgui.TestSupport.RED;
import static me.lansabex.advancedgui.TestSupport.WHITE;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: what enabling writes and fetches, version support and map colours; disabling shuts down. */
class EnableDisableTest {

    @TempDir
    File dir;

    static void delete(File file) {
        // listFiles returns null for a plain file or a missing path; treating that as no children
        // ends the recursion there.
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }

    @Test
    void enableWritesFilesFetchesFontsAndDisableShutsDown() throws IOException {
        try (TestSupport t = new TestSupport(dir)) {
            new File(t.data, "config.yml").delete();
            delete(new File(t.data, "fonts"));
            t.start();
            byte[] bundled;
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                bundled = new byte[in.available()];
                // available() is taken as the whole resource length; comparing the read count
                // fails the test if it was not.
                assertEquals(bundled.length, in.read(bundled));
            }
            assertArrayEquals(bundled, Files.readAllBytes(new File(t.data, "config.yml").toPath()));
            assertTrue(new String(Files.readAllBytes(new File(t.data, "data.json").toPath())).startsWith("{"));
            assertTrue(new File(t.data, "layout").isDirectory());
            t.stop();

            t.writeConfig("");
            // Renames the text's font to Roboto; the later white-pixel check shows the text is
            // still drawn, in a default font.
            t.writeLayout("menu", TestSupport.layout("Menu", 1, 1, TestSupport.rect("r", 0, 0, 128, 64, "#FF0000", null) + ","
                    + TestSupport.text("t", 0, 120, 40, "MW", "#FFFFFF").replace(TestSupport.FONT, "Roboto")));
            // GUI 1 lists two map ids although Menu is 1x1, and it must still be restored.
            TestSupport.write(new File(t.data, "data.json"), ("{\"guiInstances\":["
                    + "{\"id\":1,\"radius\":5,\"layout\":\"Menu\",\"location\":\"0#6#-20#SOUTH#world\",\"mapIDs\":[5,6]},"
                    + "{\"id\":2,\"radius\":5,\"layout\":\"Menu\",\"location\":\"9#6#-20#SOUTH#world\",\"mapIDs\":[7]}]}").getBytes());
            t.start();
            // Each default font is requested once, in DEFAULT_FONTS order, and saved at the size
            // that was served.
            assertEquals(Arrays.stream(TestSupport.DEFAULT_FONTS).map(name -> "/fonts/" + name + ".ttf").collect(Collectors.toList()),
                    t.requests);
            for (String name : TestSupport.DEFAULT_FONTS) {
                assertEquals(t.served.get("/fonts/" + name + ".ttf").length, new File(t.data, "fonts/" + name + ".ttf").length());
            }
            t.join("Op");
            t.host.command("Op", "ag list");
            assertTrue(t.host.messages("Op").stream().filter(line -> line.contains("§8] §bMenu")).count() == 2,
                    "both saved GUIs restored, the one with more map ids than frames too: " + t.host.messages("Op"));
            int map = t.holdItem("Op", "Menu");
            t.awaitPixel("Op", map, 64, 32, RED);
            assertTrue(LayoutContentTest.anyPixel(t, "Op", map, 0, 64, 64, WHITE), "text in a default font");
            // Starting sync opens a listening socket, and stopping the plug-in must close it.
            t.host.command("Op", "ag sync KEY");
            t.await(() -> ReloadSyncTest.listening(t.syncPort), "the sync socket listens");
            t.stop();
            assertFalse(ReloadSyncTest.listening(t.syncPort), "sync socket closed on disable");
        }
    }
}
