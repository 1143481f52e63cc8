/*
 * Checks the config.yml settings that change how placed and held GUIs behave. Each test gets a
 * fresh server folder with layout One (one red map) and layout Two (red left map, blue right map).
 * The helpers read what the server sent a player: entity metadata for the map a frame showed, MAP
 * packets for cursor icons, and plug-in messages on the fix channel, encoded as a UTF name
 * followed by an int id. Each server is closed by try-with-resources before the next test starts
 * its own.
 */
package me.lansabex.advancedgui;

import static me.lansabex.advancedgui.GuiTest.aim;
import static me.lansabex.advancedgui.GuiTest.mapId;
import static me.lansabex.advancedgui.GuiTest.place;
import static me.lansabex.advancedgui.TestSupport.BLUE;
import static me.lansabex.advancedgui.TestSupport.RED;
import static me.lansabex.advancedgui.TestSupport.layout;
import static me.lansabex.advancedgui.TestSupport.rect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.server.v1_16_R3.MapIcon;

import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 15: hide-players, the cursor of a held GUI, instant world save, a placed GUI restored after a restart and
 * reframe-on-start; the freeze fix (map ids remapped per player after a respawn) and its bungee
 * messages.
 */
class SettingsTest {

    static final String CHANNEL = "advancedgui:fix";

    /**
     * One folder per test under a folder kept for the whole class: started from the class path, the
     * plug-in keeps its statics from one start to the next in this JVM, LayoutManager's layout
     * folder among them (the first server's).
     */
    @TempDir
    static File root;
    /**
     * Counts servers started in this JVM, so each gets a new folder (server0, server1, and so on)
     * under root.
     */
    static int servers;

    TestSupport server(String config) {
        // Config and both layouts are written before start(), because the plug-in reads them as it
        // loads. The IOException from building TestSupport is rethrown unchecked, so tests need no
        // throws clause for it.
        TestSupport t;
        try {
            t = new TestSupport(new File(root, "server" + servers++));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        t.writeConfig(config);
        t.writeLayout("one", layout("One", 1, 1, rect("bg", 0, 0, 128, 128, "#FF0000", null)));
        t.writeLayout("two", layout("Two", 2, 1, rect("l", 0, 0, 128, 128, "#FF0000", null) + ","
                + rect("r", 128, 0, 128, 128, "#4040FF", null)));
        t.start();
        return t;
    }

    static ItemFrame frameAt(TestSupport t, int x, int y, int z) {
        // The frame is looked up by block position on the current server, so this works after a
        // restart. It fails rather than returning null.
        for (Entity entity : t.host.server().getWorld("world").getEntities()) {
            if (entity instanceof ItemFrame && entity.getLocation().getBlockX() == x && entity.getLocation().getBlockY() == y
                    && entity.getLocation().getBlockZ() == z) {
                return (ItemFrame) entity;
            }
        }
        throw new AssertionError("no frame at " + x + "/" + y + "/" + z);
    }

    /** Each world file of the server folder (plug-ins' folders left out) with its content. */
    static Map<String, String> world(TestSupport t) throws IOException {
        // A TreeMap keyed by path gives equal maps for equal folders whatever order the walk
        // takes. Arrays.toString turns each file's bytes into a string compared by value.
        Map<String, String> files = new TreeMap<>();
        try (Stream<java.nio.file.Path> paths = Files.walk(t.folder.toPath())) {
            for (java.nio.file.Path path : paths.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Files under plugins are left out; only the rest counts as world data here.
                if (!t.folder.toPath().relativize(path).startsWith("plugins")) {
                    files.put(path.toString(), Arrays.toString(Files.readAllBytes(path)));
                }
            }
        }
        return files;
    }

    static void awaitLong(TestSupport t, BooleanSupplier condition, String what) {
        // Checks once per tick for up to 240 ticks, counted in server ticks rather than the
        // wall-clock 5 seconds of TestSupport.await.
        for (int i = 0; i < 240 && !condition.getAsBoolean(); i++) {
            t.host.waitTicks(1);
        }
        if (!condition.getAsBoolean()) {
            fail("timed out waiting until " + what);
        }
    }

    static List<PacketContainer> packets(TestSupport t, String player, PacketType type) {
        // Returns the packets of the type in the order the player received them, so later entries
        // are newer.
        return ((CraftPlayer) t.host.player(player)).getReceivedPackets().stream().filter(p -> p.getType() == type)
                .collect(Collectors.toList());
    }

    /** The map id that the ENTITY_METADATA packets sent to the player last showed in the frame, or -1. */
    static int shownMapId(TestSupport t, String player, ItemFrame frame) {
        // id is overwritten on each match, so the last metadata packet for this frame wins.
        // Packets for other entities and other watcher indexes are skipped.
        int id = -1;
        for (PacketContainer packet : packets(t, player, PacketType.Play.Server.ENTITY_METADATA)) {
            if (packet.getIntegers().read(0) == frame.getEntityId()) {
                for (WrappedWatchableObject watchable : packet.getWatchableCollectionModifier().read(0)) {
                    if (watchable.getIndex() == 8 && watchable.getValue() instanceof ItemStack) {
                        id = mapId((ItemStack) watchable.getValue());
                    }
                }
            }
        }
        return id;
    }

    static byte[] fixMessage(String player, int id) throws IOException {
        // Uses the layout that sentFixMessages reads: writeUTF writes the length-prefixed name,
        // then writeInt writes four bytes. For example, A and 7000 become that name followed by
        // the int 7000.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(player);
        out.writeInt(id);
        return bytes.toByteArray();
    }

    /** The fix messages sent through the player's connection, as "NAME ID". */
    static List<String> sentFixMessages(TestSupport t, String player) {
        // Only messages on CHANNEL are decoded. A body that cannot be read fails the test through
        // the RuntimeException.
        return ((CraftPlayer) t.host.player(player)).getSentPluginMessages().stream().filter(m -> m.getKey().equals(CHANNEL)).map(m -> {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(m.getValue()));
                return in.readUTF() + " " + in.readInt();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }).collect(Collectors.toList());
    }

    @Test
    void hidePlayersHidesThePlayersUsingAWallFromEachOther() {
        // A places the GUI and B aims at it, so both use one wall. C only joins and must stay
        // visible to both.
        try (TestSupport t = server("hide-players: true\n")) {
            t.join("A");
            // B and C join through host directly, without op.
            t.host.join("B");
            t.host.join("C");
            t.host.hangFrames(0, 6, -20, BlockFace.SOUTH, 1, 1);
            place(t, "A", 0, 6, -20, "One");
            aim(t, "B", BlockFace.SOUTH, 0, 6, -20, 64, 64, 2);
            Player a = t.host.player("A"), b = t.host.player("B"), c = t.host.player("C");
            assertTrue(!a.canSee(b) && !b.canSee(a), "users of one wall hidden from each other");
            assertTrue(a.canSee(c) && c.canSee(a) && c.canSee(b));
            // Moving B far away ends B's use of the wall, so A and B are shown to each other
            // again.
            t.host.teleport("B", 0, 4, 100);
            assertTrue(a.canSee(b) && b.canSee(a), "shown again once one leaves");
        }
    }

    @Test
    void instantWorldSaveSavesTheWorldAsSoonAsAGuiIsPlaced() throws IOException {
        try (TestSupport t = server("")) {
            t.join("A");
            t.host.hangFrames(0, 6, -20, BlockFace.SOUTH, 1, 1);
            t.host.hangFrames(10, 6, -20, BlockFace.SOUTH, 1, 1);
            // Two ticks pass before the snapshot, so the comparison sees only what placing the GUI
            // changes.
            t.host.waitTicks(2);
            Map<String, String> before = world(t);
            place(t, "A", 0, 6, -20, "One");
            assertEquals(before, world(t), "off: the world is saved later");
            // The reload makes the plug-in read instant-world-save without a restart.
            t.writeConfig("instant-world-save: true\n");
            t.host.command("A", "ag reload");
            t.await(() -> t.host.messages("A").contains("§aDone"), "reload");
            // A new wall at x 10 is used, since the frame at x 0 already holds the GUI.
            place(t, "A", 10, 6, -20, "One");
            assertNotEquals(before, world(t), "on: the world is saved at once");
        }
    }

    @Test
    void aPlacedGuiIsRestoredAfterARestartAndReframeOnStartRefillsItsFrames() throws Exception {
        try (TestSupport t = server("")) {
            t.join("A");
            ItemFrame frame = t.host.hangFrames(0, 6, -20, BlockFace.SOUTH, 1, 1).get(0);
            place(t, "A", 0, 6, -20, "One");
            // This map id must still be in the frame after the restart.
            int id = mapId(frame);
            t.stop();

            // stop() and start() reuse the same folder, so the world and the plug-in's data
            // persist between them.
            t.start();
            t.join("A");
            assertEquals(id, mapId(frameAt(t, 0, 6, -20)));
            t.host.command("A", "ag list");
            assertTrue(t.host.messages("A").contains("  §8[§7#1§8] §bOne §7at §b0§7/§b6§7/§b-20 §7(§bworld§7)"), t.host.messages("A").toString());
            t.awaitPixel("A", id, 64, 64, RED);
            // Empties the frame on the main thread, so only reframe-on-start can fill it at the
            // next start.
            GuiTest.onMain(t, () -> frameAt(t, 0, 6, -20).setItem(null));
            t.stop();

            t.writeConfig("reframe-on-start: true\n");
            t.start();
            // Read before anyone joins: reframe-on-start refills the frame during start with a new
            // map id.
            int reframed = mapId(frameAt(t, 0, 6, -20));
            assertTrue(reframed >= 0 && reframed != id, "new map in the frame: " + reframed);
            t.join("A");
            t.awaitPixel("A", reframed, 64, 64, RED);
            // The held item's id is taken before the restart without reframe-on-start, for
            // comparison after it.
            int item = t.holdItem("A", "One");
            t.stop();

            // An empty extra turns reframe-on-start off again, so the frame must keep the reframed
            // map.
            t.writeConfig("");
            t.start();
            t.join("A");
            t.awaitPixel("A", reframed, 64, 64, RED);
            assertEquals(item, t.holdItem("A", "One"), "the reframed ids were stored");
        }
    }

    @Test
    void cursorIconRotationAndOffsetOfAHeldGuiComeFromTheConfig() {
        try (TestSupport t = server("cursor-icon: 2\ncursor-rotation: 8\ncursor-offset-x: 4\ncursor-offset-y: 6\n")) {
            t.join("A");
            int map = t.holdItem("A", "One");
            // The icon checked is the first one of the newest MAP packet for the held map. Offsets
            // 4 and 6 from the config move it from the top centre, giving x 4 and y -122.
            t.await(() -> {
                MapIcon icon = lastIcon(t, map);
                return icon != null && icon.getType() == MapIcon.Type.RED_MARKER && icon.getRotation() == 8
                        && icon.getX() == 4 && icon.getY() == -122;
            }, "the configured cursor at the top centre, moved by the offset");
        }
    }

    static MapIcon lastIcon(TestSupport t, int map) {
        // Only player A's packets are read. Field 0 holds the map id and field 4 the icons, and
        // the last matching packet with at least one icon wins.
        MapIcon icon = null;
        for (PacketContainer packet : ((CraftPlayer) t.host.player("A")).getReceivedPackets()) {
            MapIcon[] icons = (MapIcon[]) packet.getModifier().read(4);
            if (packet.getType() == PacketType.Play.Server.MAP && (Integer) packet.getModifier().read(0) == map && icons.length > 0) {
                icon = icons[0];
            }
        }
        return icon;
    }

    @Test
    void freezeFixGivesARespawnedPlayerMapIdsFrom5000() {
        // B never respawns and keeps the real ids. A respawns before the GUI is placed, so A's
        // frames must show ids of A's own, from 5000 up.
        try (TestSupport t = server("freeze-fix: 'ON'\n")) {
            t.join("A");
            t.host.join("B");
            t.host.respawn("A");
            List<ItemFrame> frames = t.host.hangFrames(0, 6, -20, BlockFace.SOUTH, 2, 1);
            place(t, "A", 0, 6, -20, "Two");
            int left = mapId(frames.get(0)), right = mapId(frames.get(1));
            // B's maps are drawn under the real ids; A's are drawn under the ids A's frames
            // showed.
            t.awaitPixel("B", left, 64, 64, RED);
            t.awaitPixel("B", right, 64, 64, BLUE);
            assertEquals(left, shownMapId(t, "B", frames.get(0)));
            int virtualLeft = shownMapId(t, "A", frames.get(0)), virtualRight = shownMapId(t, "A", frames.get(1));
            assertTrue(virtualLeft >= 5000 && virtualRight >= 5000 && virtualLeft != virtualRight, virtualLeft + " " + virtualRight);
            t.awaitPixel("A", virtualLeft, 64, 64, RED);
            t.awaitPixel("A", virtualRight, 64, 64, BLUE);
            // No MAP packet to A may use a real id; A gets the GUI only under the remapped ones.
            assertTrue(packets(t, "A", PacketType.Play.Server.MAP).stream().mapToInt(p -> p.getIntegers().read(0))
                    .noneMatch(mapId -> mapId == left || mapId == right), "no packet of A under the real ids");

            t.awaitPixel("A", t.holdItem("A", "One"), 64, 64, RED);
            // After another respawn the frame shows a further id above the earlier ones, and the
            // GUI is drawn again under it.
            t.host.respawn("A");
            int again = shownMapId(t, "A", frames.get(0));
            assertTrue(again > virtualRight, again + " after " + virtualRight);
            t.awaitPixel("A", again, 64, 64, RED);
        }
    }

    @Test
    void freezeFixBungeeTellsTheProxyTheNextFreeIdAndTakesItsAnswer() throws IOException {
        try (TestSupport t = server("freeze-fix: 'ON'\nfreeze-fix-bungee: true\n")) {
            t.join("A");
            ItemFrame frame = t.host.hangFrames(0, 6, -20, BlockFace.SOUTH, 1, 1).get(0);
            place(t, "A", 0, 6, -20, "One");
            int id = mapId(frame);
            t.awaitPixel("A", id, 64, 64, RED);
            // With only A online, the fix message goes out through A's connection. The expected id
            // is the placed map's id plus 13.
            awaitLong(t, () -> !sentFixMessages(t, "A").isEmpty(), "a fix message while A is alone");
            assertEquals("A " + (id + 13), sentFixMessages(t, "A").get(0));

            // The proxy's answer 7000 comes back on the same channel, and the GUI then shows under
            // 7001.
            t.host.pluginMessage("A", CHANNEL, fixMessage("A", 7000));
            t.awaitPixel("A", 7001, 64, 64, RED);

            // When A quits, B's connection is the one left, so the next message, with id 7002,
            // goes through B.
            t.host.join("B");
            t.host.quit("A");
            assertEquals(Arrays.asList("A 7002"), sentFixMessages(t, "B"));
        }
    }
}
