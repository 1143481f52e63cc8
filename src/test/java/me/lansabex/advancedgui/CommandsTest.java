/*
 * Starts one shared server before all tests, with layout files chosen to pass or fail loading, an
 * operator Op and a plain player Guest. Each check looks only at the messages a command adds.
 * Because the tests share that server, only tabCompletion places a GUI, and it expects that GUI to
 * get id 1.
 */
package me.lansabex.advancedgui;

import static me.lansabex.advancedgui.TestSupport.layout;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.block.BlockFace;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2 (/ag, /ag help), 3 (/ag layouts) and 12 (tab completion), and LayoutManager's loading rules. */
class CommandsTest {

    @TempDir
    static File dir;
    static TestSupport t;

    @BeforeAll
    static void start() throws IOException {
        t = new TestSupport(dir);
        t.writeLayout("menu", layout("Menu", 1, 1, ""));
        t.writeLayout("big", layout("Big", 2, 3, ""));
        t.writeLayout("v108", layout("V108", 1, 1, ""));
        // 1.0.10 must load even though it sorts before 1.0.8 as text, so versions are compared by
        // number; 1.0.7 and 0.9.9 are older than 1.0.8 and are rejected.
        t.writeLayout("v1010", layout("V1010", 1, 1, "").replace("1.0.8", "1.0.10"));
        t.writeLayout("v200", layout("V200", 1, 1, "").replace("1.0.8", "2.0.0"));
        t.writeLayout("v107", layout("V107", 1, 1, "").replace("1.0.8", "1.0.7"));
        t.writeLayout("v099", layout("V099", 1, 1, "").replace("1.0.8", "0.9.9"));
        // These names differ only in case and collide, so exactly one of Dup and dup loads.
        t.writeLayout("dup1", layout("Dup", 1, 1, ""));
        t.writeLayout("dup2", layout("dup", 1, 1, ""));
        // First valid JSON that is not a layout, then broken JSON, then a layout with an image
        // entry that fails to load.
        t.writeLayout("notlayout", "{\"foo\":1}");
        t.writeLayout("syntax", "{\"name\":");
        t.writeLayout("badimage", layout("BadImage", 1, 1, "", "{\"name\":\"i\",\"data\":\"data:image/png;base64,AAAA\"}", ""));
        t.start();
        t.join("Op");
        t.host.join("Guest");
    }

    @AfterAll
    static void stop() {
        t.close();
    }

    static List<String> run(String player, String command) {
        // Counts the messages before the command runs, so the returned view holds only its
        // replies.
        int before = t.host.messages(player).size();
        t.host.command(player, command);
        List<String> messages = t.host.messages(player);
        return messages.subList(before, messages.size());
    }

    @Test
    void infoAndHelp() {
        String version = t.host.server().getPluginManager().getPlugin("AdvancedGUI").getDescription().getVersion();
        assertTrue(run("Guest", "ag").contains("  §bVersion §8• §7" + version));
        List<String> help = run("Guest", "advancedgui help");
        // Each line gets a trailing space and is cut after the six characters of "§b/ag ", keeping
        // the first word: "§b/ag place ..." gives place, and the bare "§b/ag" gives the empty
        // string expected at the end.
        assertEquals(Arrays.asList("place", "reframe", "break", "delete", "item", "reload", "list", "layouts", "sync", "pull",
                "sync-stop", ""), help.stream().filter(line -> line.startsWith("§b/ag"))
                .map(line -> (line + " ").substring(6).split(" ")[0]).collect(Collectors.toList()));
        assertEquals(Arrays.asList("§cUnknown command! See §o/ag help"), run("Guest", "ag what"));
    }

    @Test
    void layoutsListsLoadedLayoutsWithSizes() {
        List<String> lines = run("Op", "ag layouts");
        assertEquals("§b§lAvailable Layouts:", lines.get(0));
        assertTrue(lines.containsAll(Arrays.asList("  §8- §bMenu §8| §7Size: §b1x1", "  §8- §bBig §8| §7Size: §b2x3")), lines.toString());
        // Seven lines: the header plus Menu, Big, V108, V1010, V200 and one of Dup or dup.
        assertEquals(7, lines.size(), lines.toString());
    }

    @Test
    void layoutVersionsNamesAndImagesAreCheckedOnLoad() {
        List<String> lines = run("Op", "ag layouts");
        assertTrue(lines.containsAll(Arrays.asList("  §8- §bV108 §8| §7Size: §b1x1", "  §8- §bV1010 §8| §7Size: §b1x1",
                "  §8- §bV200 §8| §7Size: §b1x1")), lines.toString());
        assertEquals(1, lines.stream().filter(line -> line.toLowerCase().contains("§bdup ")).count(), lines.toString());
        assertTrue(lines.stream().noneMatch(line -> line.contains("V107") || line.contains("V099") || line.contains("BadImage")));

        run("Op", "ag reload");
        t.await(() -> t.host.messages("Op").contains("§aDone"), "reload done");
        List<String> failed = t.host.messages("Op").stream().filter(line -> line.startsWith("§cFailed to load layout: "))
                .map(line -> line.substring(25).split(" ")[0]).collect(Collectors.toList());
        // Six failures: v107, v099, notlayout, badimage, syntax and one of the two dup files.
        assertEquals(6, failed.size(), failed.toString());
        assertTrue(failed.containsAll(Arrays.asList("v107.json", "v099.json", "notlayout.json", "badimage.json", "syntax.json"))
                && (failed.contains("dup1.json") || failed.contains("dup2.json")), failed.toString());
    }

    @Test
    void tabCompletion() {
        assertEquals(Arrays.asList("help", "item", "place", "sync", "sync-stop", "pull", "reframe", "break", "delete", "reload",
                "list", "layouts"), t.host.tabComplete("Op", "/ag "));
        assertEquals(Arrays.asList("reframe", "reload"), t.host.tabComplete("Op", "/ag re"));
        // Guest lacks the permissions, so only help is offered.
        assertEquals(Arrays.asList("help"), t.host.tabComplete("Guest", "/ag "));
        assertEquals(Arrays.asList("help", "item", "sync", "sync-stop", "pull", "delete", "reload", "list", "layouts"),
                t.host.tabComplete(null, "/ag "), "the console is not offered place, reframe and break");
        assertEquals(Arrays.asList("Menu"), t.host.tabComplete("Op", "/ag item me"));
        // Only layouts that loaded are offered; the case-colliding Dup is filtered out because
        // either spelling may have won.
        assertEquals(new HashSet<>(Arrays.asList("Menu", "Big", "V108", "V1010", "V200")),
                t.host.tabComplete("Op", "/ag place ").stream().filter(name -> !name.equalsIgnoreCase("dup")).collect(Collectors.toSet()));
        assertEquals(new HashSet<>(Arrays.asList("Op", "Guest")), new HashSet<>(t.host.tabComplete("Op", "/ag item Menu ")));
        assertEquals(Arrays.asList("-resources"), t.host.tabComplete("Op", "/ag reload "));
        assertEquals(Arrays.asList("-invisible"), t.host.tabComplete("Op", "/ag place Menu "));
        assertEquals(Arrays.asList("-invisible"), t.host.tabComplete("Op", "/ag place Menu 10 -"));
        assertEquals(Arrays.asList("-manual"), t.host.tabComplete("Op", "/ag sync -"));
        // Places a GUI so that delete has an id to complete; it is the only GUI placed on this
        // server, so its id is 1.
        t.host.hangFrames(0, 5, 2, BlockFace.NORTH, 1, 1);
        t.host.command("Op", "ag place Menu");
        t.host.rightClick("Op");
        assertEquals(Arrays.asList("1"), t.host.tabComplete("Op", "/ag delete "));
    }
}
