/*
 * Runs one shared server with three layouts and checks wall GUIs by driving test players. Helpers
 * aim a player's eye at a chosen pixel of a frame grid, place a GUI with a command followed by a
 * right-click, read map ids from frames and from data.json, run code on the server thread, and
 * slice each player's message list. Every test hangs its own frames far from the others and joins
 * its own player, so tests meet only through data.json and /ag list.
 */
package me.lansabex.advancedgui;

import static me.lansabex.advancedgui.TestSupport.BLUE;
import static me.lansabex.advancedgui.TestSupport.GREEN;
import static me.lansabex.advancedgui.TestSupport.RED;
import static me.lansabex.advancedgui.TestSupport.layout;
import static me.lansabex.advancedgui.TestSupport.msg;
import static me.lansabex.advancedgui.TestSupport.rect;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.PacketType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import me.lansabex.advancedgui.shaded.com.google.gson.JsonArray;
import me.lansabex.advancedgui.shaded.com.google.gson.JsonElement;
import me.lansabex.advancedgui.shaded.com.google.gson.JsonObject;
import me.lansabex.advancedgui.shaded.com.google.gson.JsonParser;
import me.lansabex.advancedgui.manager.GuiItemManager;
import me.lansabex.advancedgui.utils.Direction;
import me.lansabex.advancedgui.utils.GuiItemInstance;
import me.lansabex.advancedgui.utils.GuiLocation;
import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.GuiSize;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Rotation;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R3.host.MapScreen;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 4 to 9 and 14 on one server (each test on its own frames, 100 blocks apart): placing, using,
 * listing, reframing, breaking and deleting wall GUIs, GUI items in the hand, protection; and the
 * rules of CommandHandler's arguments and of GuiLocation.
 */
class GuiTest {

    @TempDir
    static File dir;
    static TestSupport t;

    @BeforeAll
    static void start() throws IOException {
        t = new TestSupport(dir);
        t.writeLayout("wall", layout("Wall", 2, 2, rect("bg", 0, 0, 256, 256, "#FF0000", null)));
        // Wide's left frame holds a Hover component, red normally and blue with the message hit
        // while hovered; its right frame is plain green.
        t.writeLayout("wide", layout("Wide", 2, 1, "{\"type\":\"Hover\",\"id\":\"button\",\"normal\":"
                + rect("n", 0, 0, 128, 128, "#FF0000", null) + ",\"hovered\":" + rect("h", 0, 0, 128, 128, "#4040FF", msg("hit"))
                + "}," + rect("bg", 128, 0, 128, 128, "#007C00", null)));
        t.writeLayout("one", layout("One", 1, 1, rect("bg", 0, 0, 128, 128, "#FF0000", msg("one"))));
        t.start();
        t.host.join("Guest");
    }

    @AfterAll
    static void stop() {
        t.close();
    }

    /** The eye 'dist' blocks in front of pixel px, py of a GUI whose top-left frame hangs in block x, y, z facing f, looking at it. */
    static Location eye(TestSupport t, BlockFace f, int x, int y, int z, double px, double py, double dist) {
        // nx, nz is the face's outward normal and rx, rz is the viewer's right along the wall; for
        // SOUTH, n = (0, 1) and r = (1, 0), so the GUI runs toward +x.
        int nx = f.getModX(), nz = f.getModZ(), rx = nz, rz = -nx;
        // The centre of pixel px in blocks: px 64 gives 64.5 / 128, about 0.504.
        double u = (px + 0.5) / 128;
        // Starts from the block edge the frame lies on, adding 1 where an axis points negative,
        // then moves u along r and dist along n; y counts down from the top of the block. The yaw
        // atan2(nx, -nz) faces the wall: for SOUTH, atan2(0, -1) is 180 degrees, looking north.
        return new Location(t.host.server().getWorld("world"), x + (nx < 0 ? 1 : 0) + (rx < 0 ? 1 : 0) + rx * u + nx * dist,
                y + 1 - (py + 0.5) / 128, z + (nz < 0 ? 1 : 0) + (rz < 0 ? 1 : 0) + rz * u + nz * dist,
                (float) Math.toDegrees(Math.atan2(nx, -nz)), 0);
    }

    static void aim(TestSupport t, String player, BlockFace f, int x, int y, int z, double px, double py, double dist) {
        Location eye = eye(t, f, x, y, z, px, py, dist);
        t.host.look(player, eye.getYaw(), 0);
        // move sets the feet position, so the standing eye height of 1.62 is subtracted to put the
        // eye on the computed point.
        t.host.move(player, eye.getX(), eye.getY() - 1.62, eye.getZ());
    }

    /** /ag place ARGS, then a right-click on the top-left frame of the SOUTH-facing grid at x, y, z. */
    static void place(TestSupport t, String player, int x, int y, int z, String args) {
        // The right-click after the command picks the aimed frame as the place for the GUI.
        aim(t, player, BlockFace.SOUTH, x, y, z, 64, 64, 3);
        t.host.command(player, "ag place " + args);
        t.host.rightClick(player);
    }

    static int mapId(ItemFrame frame) {
        return mapId(frame.getItem());
    }

    static int mapId(ItemStack item) {
        // -1 means an empty frame or a non-map item, which the tests read as no GUI.
        return item != null && item.getItemMeta() instanceof MapMeta ? ((MapMeta) item.getItemMeta()).getMapId() : -1;
    }

    static int[] ids(List<ItemFrame> frames) {
        return frames.stream().mapToInt(GuiTest::mapId).toArray();
    }

    static JsonArray guis(TestSupport t) throws IOException {
        String json = new String(Files.readAllBytes(new File(t.data, "data.json").toPath()), StandardCharsets.UTF_8);
        // Reads the saved GUIs straight from data.json, so the assertions see what was actually
        // persisted.
        return new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("guiInstances");
    }

    /** The data.json entry of the GUI at "x#y#z#DIRECTION#world", or null. */
    static JsonObject saved(TestSupport t, String location) throws IOException {
        // A linear scan that compares the location string exactly, including direction and world
        // name.
        for (JsonElement gui : guis(t)) {
            if (gui.getAsJsonObject().get("location").getAsString().equals(location)) {
                return gui.getAsJsonObject();
            }
        }
        return null;
    }

    static int[] savedIds(JsonObject gui) {
        JsonArray array = gui.getAsJsonArray("mapIDs");
        int[] ids = new int[array.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.get(i).getAsInt();
        }
        return ids;
    }

    /**
     * API and entity changes go through the server scheduler, and the test blocks until the task
     * ends, for up to 5 seconds. If the task throws, done never completes and get fails with a
     * timeout.
     */
    static void onMain(TestSupport t, Runnable task) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        t.host.server().getScheduler().runTask(t.host.server().getPluginManager().getPlugin("AdvancedGUI"), () -> {
            task.run();
            done.complete(null);
        });
        done.get(5, TimeUnit.SECONDS);
    }

    /** Messages the player (null: the console) received after the first SKIP. */
    static List<String> since(TestSupport t, String player, int skip) {
        List<String> messages = t.host.messages(player);
        return messages.subList(skip, messages.size());
    }

    /**
     * Skips the earlier messages so only the command's replies come back.
     */
    static List<String> run(String player, String command) {
        int skip = t.host.messages(player).size();
        t.host.command(player, command);
        return since(t, player, skip);
    }

    static long mapPackets(TestSupport t, String player, int mapId) {
        // Counts the MAP packets ProtocolLib recorded for this player whose first integer field
        // equals the map id.
        return ((CraftPlayer) t.host.player(player)).getReceivedPackets().stream()
                .filter(p -> p.getType() == PacketType.Play.Server.MAP && p.getIntegers().read(0) == mapId).count();
    }

    @Test
    void placeShowsTheGuiSavesItAndHidesFramesWithInvisible() throws IOException {
        t.join("Placer");
        List<ItemFrame> frames = t.host.hangFrames(0, 6, -20, BlockFace.SOUTH, 2, 2);
        place(t, "Placer", 0, 6, -20, "Wall");
        JsonObject gui = saved(t, "0#6#-20#SOUTH#world");
        assertNotNull(gui, "saved in data.json: " + guis(t));
        assertEquals("Wall", gui.get("layout").getAsString());
        // With no radius argument the saved default is 25; further down, an argument of 3 is saved
        // as 9.
        assertEquals(25, gui.get("radius").getAsInt());
        int[] ids = ids(frames);
        // data.json keeps the ids in the order hangFrames returns the frames, and all four ids are
        // set and distinct.
        assertArrayEquals(savedIds(gui), ids);
        assertEquals(4, Arrays.stream(ids).filter(id -> id >= 0).distinct().count(), Arrays.toString(ids));
        for (int i = 0; i < 4; i++) {
            t.awaitPixel("Placer", ids[i], 64, 64, RED);
            assertTrue(frames.get(i).isVisible());
        }
        t.host.waitTicks(12);
        assertEquals(RED, t.pixel("Placer", ids[3], 64, 64), "the server's own blank content of the maps is held back");

        List<ItemFrame> hidden = t.host.hangFrames(10, 6, -20, BlockFace.SOUTH, 2, 2);
        place(t, "Placer", 10, 6, -20, "Wall 3 -invisible");
        assertEquals(9, saved(t, "10#6#-20#SOUTH#world").get("radius").getAsInt());
        assertTrue(hidden.stream().allMatch(frame -> mapId(frame) >= 0 && !frame.isVisible()));

        // A 1x2 grid cannot hold the 2x2 Wall: nothing is saved, no frame gets a map, and the
        // player gets a §c message.
        List<ItemFrame> misfit = t.host.hangFrames(20, 6, -20, BlockFace.SOUTH, 1, 2);
        int count = guis(t).size();
        int skip = t.host.messages("Placer").size();
        place(t, "Placer", 20, 6, -20, "Wall");
        assertEquals(count, guis(t).size());
        assertTrue(misfit.stream().allMatch(frame -> mapId(frame) == -1));
        assertTrue(since(t, "Placer", skip).stream().anyMatch(m -> m.startsWith("§c")), "told why: " + since(t, "Placer", skip));
    }

    @Test
    void walkingUpHoveringClickingAndWalkingAway() {
        t.join("Builder");
        t.host.join("Walker");
        List<ItemFrame> frames = t.host.hangFrames(100, 6, -20, BlockFace.SOUTH, 2, 1);
        place(t, "Builder", 100, 6, -20, "Wide 4");
        // Sends Builder away so only Walker's distance decides what the GUI shows.
        t.host.teleport("Builder", 100, 4, 200);
        int left = mapId(frames.get(0));
        int right = mapId(frames.get(1));
        // 8 blocks away is outside radius 4, so the Hover shows its normal red and the right frame
        // shows green.
        aim(t, "Walker", BlockFace.SOUTH, 100, 6, -20, 64, 64, 8);
        t.awaitPixel("Walker", left, 64, 64, RED);
        t.awaitPixel("Walker", right, 64, 64, GREEN);

        // 3 blocks away is within range and the eye is on the Hover, so it turns blue.
        aim(t, "Walker", BlockFace.SOUTH, 100, 6, -20, 64, 64, 3);
        t.awaitPixel("Walker", left, 64, 64, BLUE);
        t.host.waitTicks(3);
        int skip = t.host.messages("Walker").size();
        t.host.rightClick("Walker");
        t.host.waitTicks(4);
        // Pixel 192,64 is on the right frame. Moving off the Hover turns it red again, and the
        // left-click on bg, which has no action, adds no message.
        aim(t, "Walker", BlockFace.SOUTH, 100, 6, -20, 192, 64, 3);
        t.awaitPixel("Walker", left, 64, 64, RED);
        t.host.leftClick("Walker");
        t.host.waitTicks(4);
        assertEquals(Arrays.asList("hit"), since(t, "Walker", skip));
        // The clicks neither swapped the frames' maps nor rotated the frame.
        assertArrayEquals(new int[] {left, right}, ids(frames));
        assertEquals(Rotation.NONE, frames.get(0).getRotation());

        aim(t, "Walker", BlockFace.SOUTH, 100, 6, -20, 64, 64, 3);
        t.awaitPixel("Walker", left, 64, 64, BLUE);
        // Stepping back out of range ends the interaction, and the hover with it.
        aim(t, "Walker", BlockFace.SOUTH, 100, 6, -20, 64, 64, 8);
        t.awaitPixel("Walker", left, 64, 64, RED);
    }

    @Test
    void listShowsEveryPlacedGui() throws IOException {
        t.join("Lister");
        t.host.hangFrames(300, 6, -20, BlockFace.SOUTH, 1, 1);
        place(t, "Lister", 300, 6, -20, "One");
        // The id is read back from data.json to build the expected list line.
        int id = saved(t, "300#6#-20#SOUTH#world").get("id").getAsInt();
        List<String> lines = run("Lister", "ag list");
        assertEquals("§b§lActive GUIs:", lines.get(0));
        assertTrue(lines.contains("  §8[§7#" + id + "§8] §bOne §7at §b300§7/§b6§7/§b-20 §7(§bworld§7)"), lines.toString());
        // The header plus one line per saved GUI, including those placed by other tests on this
        // server.
        assertEquals(guis(t).size() + 1, lines.size(), lines.toString());
    }

    @Test
    void reframeRefillsTheFramesOfAGui() throws Exception {
        t.join("Framer");
        List<ItemFrame> frames = t.host.hangFrames(400, 6, -20, BlockFace.SOUTH, 2, 2);
        place(t, "Framer", 400, 6, -20, "Wall");
        int[] ids = ids(frames);
        // Empties the frames on the server thread, as Bukkit entity changes require.
        onMain(t, () -> frames.forEach(frame -> frame.setItem(null)));
        // Pixel 192,192 is on the bottom-right frame: reframing from any frame of the GUI refills
        // all four with the same ids.
        aim(t, "Framer", BlockFace.SOUTH, 400, 6, -20, 192, 192, 3);
        t.host.command("Framer", "ag reframe");
        t.host.rightClick("Framer");
        assertArrayEquals(ids, ids(frames));

        List<ItemFrame> plain = t.host.hangFrames(410, 6, -20, BlockFace.SOUTH, 1, 1);
        aim(t, "Framer", BlockFace.SOUTH, 410, 6, -20, 64, 64, 3);
        t.host.command("Framer", "ag reframe");
        int skip = t.host.messages("Framer").size();
        // The frame belongs to no GUI, so the reply is red and the frame stays empty.
        t.host.rightClick("Framer");
        assertTrue(since(t, "Framer", skip).get(0).startsWith("§c"), "a frame of no GUI is told");
        assertEquals(-1, mapId(plain.get(0)));
    }

    @Test
    void breakAndDeleteRemoveAGui() throws IOException {
        t.join("Breaker");
        List<ItemFrame> frames = t.host.hangFrames(500, 6, -20, BlockFace.SOUTH, 2, 2);
        place(t, "Breaker", 500, 6, -20, "Wall -invisible");
        assertTrue(frames.stream().noneMatch(ItemFrame::isVisible));
        // Breaking from the top-right frame removes the whole GUI: it is no longer saved, and
        // every frame is emptied and made visible again even though it was placed with -invisible.
        aim(t, "Breaker", BlockFace.SOUTH, 500, 6, -20, 192, 64, 3);
        t.host.command("Breaker", "ag break");
        t.host.rightClick("Breaker");
        assertNull(saved(t, "500#6#-20#SOUTH#world"));
        assertTrue(frames.stream().allMatch(frame -> mapId(frame) == -1 && frame.isVisible()));

        List<ItemFrame> one = t.host.hangFrames(510, 6, -20, BlockFace.SOUTH, 1, 1);
        place(t, "Breaker", 510, 6, -20, "One");
        int id = saved(t, "510#6#-20#SOUTH#world").get("id").getAsInt();
        assertEquals(Arrays.asList("§aGUI deleted!"), run("Breaker", "ag delete " + id));
        assertNull(saved(t, "510#6#-20#SOUTH#world"));
        assertEquals(-1, mapId(one.get(0)));
        // The trailing §8] stops an id such as 1 from matching inside #12.
        assertTrue(run("Breaker", "ag list").stream().noneMatch(line -> line.contains("#" + id + "§8]")));
    }

    @Test
    void guiItemGivenHeldFollowsTheHeadClicksAndEndsWhenPutAway() {
        t.join("Holder");
        t.host.join("Other");
        assertEquals(Arrays.asList("§aDone"), run("Holder", "ag item One"));
        ItemStack item = t.host.player("Holder").getInventory().getItem(0);
        int map = mapId(item);
        assertEquals(Material.FILLED_MAP, item.getType());
        assertTrue(map >= 0);
        run("Holder", "ag item One Other");
        // The slot argument counts from 1, so 3 means index 2; the earlier command without a slot
        // filled index 0.
        run("Holder", "ag item One Other 3");
        ItemStack[] other = t.host.player("Other").getInventory().getContents();
        assertTrue(mapId(other[0]) == map && mapId(other[2]) == map, Arrays.toString(other));
        GuiItemInstance gui = GuiItemManager.getInstance().getItemInstance(map);
        Player holder = t.host.player("Other");
        // Other's selected slot is the first, so Other holds the map and an interaction begins;
        // quitting must end it.
        t.await(() -> gui.isInteracting(holder), "Other holds the GUI");
        t.host.quit("Other");
        t.await(() -> !gui.isInteracting(holder), "the interaction of a player who left ends");

        t.host.selectSlot("Holder", 0);
        t.awaitPixel("Holder", map, 64, 64, RED);
        // Map cursor bytes run from -128 to 127 across the map, so {0, -128} is the middle of the
        // top edge; turning the head then moves the cursor.
        t.await(() -> Arrays.equals(new byte[] {0, -128}, cursor("Holder", map)), "cursor at the top centre");
        t.host.look("Holder", 15, 60);
        t.await(() -> Arrays.equals(new byte[] {20, -44}, cursor("Holder", map)), "cursor follows the head");
        t.host.waitTicks(3);
        int skip = t.host.messages("Holder").size();
        t.host.rightClick("Holder");
        assertEquals(Arrays.asList("one"), since(t, "Holder", skip));

        // Selecting another slot puts the map away. After the packet count is taken, looking
        // around and clicking must send no map packet and no message.
        t.host.selectSlot("Holder", 5);
        t.host.waitTicks(10);
        long packets = mapPackets(t, "Holder", map);
        t.host.look("Holder", 40, 70);
        t.host.rightClick("Holder");
        t.host.waitTicks(10);
        assertEquals(packets, mapPackets(t, "Holder", map), "no cursor once put away");
        assertEquals(Arrays.asList("one"), since(t, "Holder", skip));
    }

    byte[] cursor(String player, int map) {
        // Reads, through MapScreen.cursors, the cursor bytes per map id from the packets the
        // player received.
        return MapScreen.cursors(((CraftPlayer) t.host.player(player)).getReceivedPackets()).get(map);
    }

    @Test
    void guiFramesCannotBeBrokenEmptiedOrRotatedOtherFramesCan() throws Exception {
        t.join("Guard");
        ItemFrame gui = t.host.hangFrames(600, 6, -20, BlockFace.SOUTH, 1, 1).get(0);
        place(t, "Guard", 600, 6, -20, "One 1");
        int id = mapId(gui);
        assertTrue(id >= 0);
        // On a plain frame the right-click would rotate it and the left-clicks would pop the item
        // and break the frame; on a GUI frame none of them changes anything.
        t.host.rightClick("Guard");
        t.host.leftClick("Guard");
        t.host.leftClick("Guard");
        assertEquals(id, mapId(gui));
        assertEquals(Rotation.NONE, gui.getRotation());
        assertFalse(gui.isDead());

        ItemFrame plain = t.host.hangFrames(602, 6, -20, BlockFace.SOUTH, 1, 1).get(0);
        // A plain frame with a map rotates, then pops its item, then breaks.
        onMain(t, () -> plain.setItem(new ItemStack(Material.FILLED_MAP)));
        aim(t, "Guard", BlockFace.SOUTH, 602, 6, -20, 64, 64, 3);
        t.host.rightClick("Guard");
        assertNotEquals(Rotation.NONE, plain.getRotation());
        t.host.leftClick("Guard");
        assertTrue(plain.getItem() == null || plain.getItem().getType() == Material.AIR, "popped out");
        t.host.leftClick("Guard");
        assertTrue(plain.isDead(), "broken");

        // The frame at z -22 facing north hangs on the other side of the block at z -21 that backs
        // the GUI, and it breaks normally.
        ItemFrame back = t.host.hangFrames(600, 6, -22, BlockFace.NORTH, 1, 1).get(0);
        aim(t, "Guard", BlockFace.NORTH, 600, 6, -22, 64, 64, 3);
        t.host.leftClick("Guard");
        assertTrue(back.isDead(), "a frame on the back face of the GUI's one-block wall is not the GUI's");
    }

    @Test
    void commandRefusalsAndArgumentRules() {
        String playersOnly = "§cThis command can only be used by players!";
        for (String command : new String[] {"ag place Wall", "ag reframe", "ag break", "ag item One"}) {
            assertEquals(Arrays.asList(playersOnly), run(null, command), command);
        }
        // Guest lacks ag.manage and ag.item, so each reply names the missing permission.
        for (String[] command : new String[][] {{"ag place Wall", "ag.manage"}, {"ag delete 1", "ag.manage"},
                {"ag list", "ag.manage"}, {"ag item One", "ag.item"}}) {
            assertEquals(Arrays.asList("§cYou don't have the required permissions: §o" + command[1]), run("Guest", command[0]));
        }
        t.join("Admin");
        // Layout names are matched case-sensitively (wall is not Wall), item needs a 1x1 layout,
        // and slots must be 1 to 9. Extra or non-numeric arguments print usage, and -1 also counts
        // as bad usage rather than an unknown id.
        String[][] refusals = {{"ag place wall", "§cLayout not found! Check §o/ag layouts"},
                {"ag item Nope", "§cLayout not found! Check §o/ag layouts"}, {"ag item Wall", "§cYou can only get items for 1x1 layouts!"},
                {"ag item One Nobody", "§cPlayer not found!"}, {"ag item One Admin 0", "§cInvalid slot! Use 1-9"},
                {"ag item One Admin 10", "§cInvalid slot! Use 1-9"}, {"ag item One Admin 1 2", "§cUsage: /ag item [Layout-Name] (Player)"},
                {"ag place", "§cUsage: /ag place [Layout-Name] (Interaction radius) (-invisible)"},
                {"ag delete x1", "§cUsage: /ag delete [ID]"}, {"ag delete -1", "§cUsage: /ag delete [ID]"},
                {"ag delete 999", "§cGUI with that ID not found! See §o/ag list"}};
        for (String[] refusal : refusals) {
            assertEquals(Arrays.asList(refusal[1]), run("Admin", refusal[0]), refusal[0]);
        }
        // No refused item command gave Admin anything.
        assertTrue(Arrays.stream(t.host.player("Admin").getInventory().getContents()).allMatch(i -> i == null || i.getType() == Material.AIR));
    }

    @Test
    void guiLocationsParseAndCountPixelsFromTheTopLeftOfTheGuiOnly() throws IOException {
        assertEquals("3#4#-5#WEST#world", GuiLocation.parse("3#4#-5#WEST#world").toString());
        // Everything after the fourth # is taken as the world name, so my#world is looked up and
        // not found; the direction UP is refused too.
        String[][] bad = {{"3#4#world", "Wrong GUI location format!"}, {"a#4#5#SOUTH#world", "Wrong GUI location format!"},
                {"1#2#3#SOUTH#my#world", "World not found! : my#world"}, {"1#2#3#UP#world", ""}};
        for (String[] location : bad) {
            String message = assertThrows(IllegalArgumentException.class, () -> GuiLocation.parse(location[0])).getMessage();
            assertTrue(message.startsWith(location[1]), message);
        }

        // A 2x1 GUI spans pixels 0..255 across and 0..127 down.
        GuiSize size = new GuiSize(2, 1);
        for (BlockFace face : new BlockFace[] {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST}) {
            GuiLocation location = new GuiLocation(0, 10, 0, t.host.server().getWorld("world"), Direction.valueOf(face.name()));
            // Both corner pixels map back to themselves for every facing, so the projection counts
            // from the GUI's top-left whichever way the wall faces.
            assertEquals(new GuiPoint(0, 0), location.computeIntersection(size, eye(t, face, 0, 10, 0, 0, 0, 3)), face.name());
            assertEquals(new GuiPoint(255, 127), location.computeIntersection(size, eye(t, face, 0, 10, 0, 255, 127, 3)), face.name());
            Location away = eye(t, face, 0, 10, 0, 64, 64, 3);
            away.setYaw(away.getYaw() + 180);
            Location here = eye(t, face, 0, 10, 0, 64, 64, 3);
            Location otherWorld = new Location(null, here.getX(), here.getY(), here.getZ(), here.getYaw(), 0);
            // INVALID is expected for x 256 and y 128 (one past the edge), for an eye 1 block
            // behind the wall, for one facing away, and for one in a null world.
            for (Location eye : new Location[] {eye(t, face, 0, 10, 0, 256, 64, 3), eye(t, face, 0, 10, 0, 64, 128, 3),
                    eye(t, face, 0, 10, 0, 64, 64, -1), away, otherWorld}) {
                assertEquals(GuiPoint.INVALID, location.computeIntersection(size, eye), face.name());
            }
        }

        t.join("Turner");
        int x = 700;
        // SOUTH is covered by the other tests; these facings check that ids are saved in frame
        // order for the other directions.
        for (BlockFace face : new BlockFace[] {BlockFace.NORTH, BlockFace.EAST, BlockFace.WEST}) {
            List<ItemFrame> frames = t.host.hangFrames(x, 6, -20, face, 2, 1);
            aim(t, "Turner", face, x, 6, -20, 64, 64, 3);
            t.host.command("Turner", "ag place Wide");
            t.host.rightClick("Turner");
            JsonObject gui = saved(t, x + "#6#-20#" + face.name() + "#world");
            assertNotNull(gui, face.name());
            assertArrayEquals(savedIds(gui), ids(frames), face.name());
            x += 10;
        }
    }
}
