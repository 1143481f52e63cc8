/*
 * Runs two end-to-end tests against one shared TestSupport server: a layout "All" with one
 * component per 32-pixel tile of a 128x128 map, and a layout "Txt" whose single full-map rectangle
 * runs a chain of metadata and text actions. setUp writes both layouts, starts the server and
 * joins Alex, Bob and Cara. Each test has a player hold a layout item, aims the hand-held cursor
 * with the pitch, right-clicks, and then checks map pixels and chat messages, waiting between
 * steps because rendering and actions run asynchronously. The small static helpers build action
 * JSON, count packets and messages, and read colours out of map packets.
 */
package me.lansabex.advancedgui;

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
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import me.clip.placeholderapi.PlaceholderAPI;
import me.lansabex.advancedgui.manager.LocalMetadataManager;
import me.lansabex.advancedgui.utils.interactions.LocalMetadata;

import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 13: layout content on a GUI item held in the hand (cursor x 64, y from the pitch), and the
 * text rules (metadata, modifiers, their order, the metadata file).
 */
class LayoutContentTest {

    @TempDir
    static File dir;
    /**
     * One server for both tests; each test uses its own player (Alex or Cara), so their messages
     * and maps do not mix.
     */
    static TestSupport t;

    @BeforeAll
    static void start() throws IOException {
        // Everything up to start() only registers served files and layout files; the server reads
        // them when it starts.
        t = new TestSupport(dir);
        // The Remote Image component's URL holds %NAME%; for Alex it resolves to this path, and
        // this green PNG is what the first test waits for at 112,48.
        t.served.put("/img/Alex.png", TestSupport.png(32, 32, new Color(0x007C00)));
        // Click actions of the Click Animation button. After the test sets the balance to 0, the
        // Money action gives enough for the check of 5 but not 6. The item checks see only the
        // held map, since the two commands giving maps come later in the list. The Visibility,
        // View and GIF Control actions run after the checks on hid and view, so those checks still
        // see the initial state.
        String click1 = list(action("Metadata", "\"key\":\"n\",\"value\":\"7\""),
                check("num", "Number Placeholder Check", ",\"placeholder\":\"%meta.n%\",\"value\":7,\"comparisonType\":2"),
                check("ph", "Placeholder Check", ",\"placeholder\":\"%meta.n%\",\"value\":\"7\""),
                action("Money", "\"amount\":5"),
                check("money", "Money Check", ",\"amount\":5"), check("money", "Money Check", ",\"amount\":6"),
                action("Permission", "\"permission\":\"test.perm\",\"add\":true"),
                check("perm", "Permission Check", ",\"permission\":\"test.perm\""),
                check("item", "Item Check", ",\"amount\":1,\"itemName\":\"filled_map\""),
                check("item", "Item Check", ",\"amount\":2,\"itemName\":\"filled_map\""),
                check("standby", "Standby Check", ""), check("vis", "Visibility Check", ",\"targetId\":\"hid\""),
                check("next", "View Next Check", ",\"targetId\":\"view\",\"forward\":true"),
                action("Visibility", "\"targetId\":\"hid\",\"visibility\":true"),
                action("View", "\"targetId\":\"view\",\"activate\":\"v2\""),
                action("GIF Control", "\"targetId\":\"gif\",\"pause\":true,\"reset\":true"),
                action("Command", "\"command\":\"ag item All %player% 9\",\"asConsole\":true"),
                action("Command", "\"command\":\"ag item All %player% 8\",\"asOperator\":true"),
                action("Delay", "\"ticks\":2,\"children\":[" + msg("delayed") + "]"));
        // Click actions of the hovered frame. They run after the first click, so hid is visible
        // and view shows v2. View Next backward returns it to v1, the permission is removed again,
        // and clearing n leaves "n=" as the last message.
        String click2 = list(check("vis", "Visibility Check", ",\"targetId\":\"hid\""),
                check("next", "View Next Check", ",\"targetId\":\"view\",\"forward\":true"),
                action("View Next", "\"targetId\":\"view\",\"forward\":false"),
                action("Permission", "\"permission\":\"test.perm\",\"add\":false"),
                check("perm", "Permission Check", ",\"permission\":\"test.perm\""),
                action("Metadata", "\"key\":\"n\""), msg("n=%meta.n%"));
        // Text-Input box at tile 64,64. Its background is red while inactive and green while the
        // cursor is on it. With registerPlaceholder its input is exposed as %advancedgui_box%, and
        // its own click action checks that placeholder against "hi".
        String box = "{\"type\":\"Text-Input\",\"id\":\"box\",\"x\":64,\"y\":64,\"width\":32,\"height\":32,\"padding\":2,"
                + "\"backgroundColor\":\"#FF0000\",\"backgroundColorActive\":\"#007C00\",\"font\":{\"name\":\"" + TestSupport.FONT
                + "\",\"size\":10},\"fontColor\":\"#FFFFFF\",\"fontColorPlaceholder\":\"#FFFFFF\",\"placeHolder\":\"\","
                + "\"defaultInput\":\"\",\"inputHandler\":10,\"registerPlaceholder\":true,\"clickAction\":"
                + list(check("box", "Placeholder Check", ",\"placeholder\":\"%advancedgui_box%\",\"value\":\"hi\""),
                msg("in:%advancedgui_box%")) + "}";
        // One component per 32-pixel tile (column c, row r at 32c, 32r); the clickable ones lie in
        // column 2, where the hand-held cursor stays while the yaw does not change.
        String components = String.join(",",
                rect("r", 0, 0, 32, 32, "#FF0000", null),
                "{\"type\":\"Image\",\"id\":\"img\",\"x\":32,\"y\":0,\"image\":{\"name\":\"blue\",\"width\":32,\"height\":32}}",
                "{\"type\":\"Click Animation\",\"id\":\"button\",\"clickAction\":" + click1 + ",\"normal\":"
                        + rect("n", 64, 0, 32, 32, "#FFFFFF", null) + ",\"clicked\":" + rect("c", 64, 0, 32, 32, "#007C00", null) + "}",
                "{\"type\":\"GIF\",\"id\":\"gif\",\"x\":96,\"y\":0,\"gifFrames\":{\"name\":\"anim\",\"width\":32,\"height\":32}}",
                text("txt", 0, 60, 24, "WW", "#4040FF"),
                "{\"type\":\"Hover\",\"id\":\"hover\",\"normal\":" + rect("hn", 64, 32, 32, 32, "#FFFFFF", null)
                        + ",\"hovered\":" + rect("hh", 64, 32, 32, 32, "#007C00", click2) + "}",
                "{\"type\":\"Remote Image\",\"id\":\"remote\",\"imageUrl\":\"" + t.url("/img/%NAME%.png") + "\",\"loading\":"
                        + rect("l", 96, 32, 32, 32, "#FF0000", null) + ",\"x\":96,\"y\":32,\"width\":32,\"height\":32}",
                "{\"type\":\"Check\",\"id\":\"chk\",\"check\":{\"type\":\"Permission Check\",\"permission\":\"test.perm\"},"
                        + "\"positive\":" + rect("p", 0, 64, 32, 32, "#007C00", null) + ",\"negative\":" + rect("q", 0, 64, 32, 32, "#FF0000", null) + "}",
                "{\"type\":\"View\",\"id\":\"view\",\"defaultComponent\":" + rect("v1", 32, 64, 32, 32, "#FF0000", null)
                        + ",\"views\":[" + rect("v2", 32, 64, 32, 32, "#4040FF", null) + "]}",
                box, "{\"type\":\"Dummy\",\"id\":\"dummy\"}", rect("glass", 64, 96, 32, 32, "#4040FF40", null),
                "{\"type\":\"Image\",\"id\":\"grey\",\"x\":96,\"y\":64,\"image\":{\"name\":\"grey\",\"width\":32,\"height\":32,\"dithering\":true}}",
                "{\"type\":\"GIF\",\"id\":\"greyGif\",\"x\":32,\"y\":32,\"gifFrames\":{\"name\":\"grey\",\"width\":32,\"height\":32,\"dithering\":true}}",
                rect("hid", 0, 96, 32, 32, "#007C00", null).replace("}", ",\"hidden\":true}"),
                text("word", 64, 124, 12, "T", "#FFFFFF").replace("\"alignment\"", "\"clickAction\":" + msg("word") + ",\"alignment\""),
                "{\"type\":\"Group\",\"id\":\"group\",\"components\":[" + rect("g", 32, 96, 32, 32, "#4040FF", null) + "]}",
                "{\"type\":\"PlaceholderText\",\"id\":\"pt\",\"x\":96,\"y\":124,\"font\":{\"name\":\"" + TestSupport.FONT
                        + "\",\"size\":12},\"text\":\"%advancedgui_box%\",\"color\":\"#FFFFFF\",\"alignment\":0}");
        // Layout "All" receives two images and two GIFs by data URI. Both grey assets set
        // dithering, which is why their tiles hold several map colours. The anim GIF shows a red
        // full frame for 10/100 s, then a blue 16x16 square in the bottom-right for 100/100 s.
        t.writeLayout("all", layout("All", 1, 1, components,
                "{\"name\":\"blue\",\"data\":\"" + TestSupport.dataUri("image/png", TestSupport.png(32, 32, new Color(0x4040FF)))
                        + "\"},{\"name\":\"grey\",\"data\":\"" + TestSupport.dataUri("image/png", TestSupport.png(32, 32, new Color(0x7A7A7A))) + "\"}",
                "{\"name\":\"anim\",\"data\":\"" + TestSupport.dataUri("image/gif", gif(0xFF0000, 0, 10, 0x4040FF, 16, 100)) + "\"},"
                        + "{\"name\":\"grey\",\"data\":\"" + TestSupport.dataUri("image/gif", gif(0x7A7A7A, 0, 10)) + "\"}"));
        // Layout "Txt" is one red 128x128 rectangle, so any cursor position clicks it. Its actions
        // set k2, num and k3 before the messages that read them. k3 stores "%meta.k2%!", and the
        // test expects it to come back as "abcdef!". The last action clears k, so k disappears
        // from the metadata file.
        String json = layout("Txt", 1, 1, rect("all", 0, 0, 128, 128, "#FF0000", list(
                action("Metadata", "\"key\":\"k2\",\"value\":\"abcdef\""),
                action("Metadata", "\"key\":\"num\",\"value\":\"10\""),
                action("Metadata", "\"key\":\"k3\",\"value\":\"%meta.k2%!\""),
                msg("%meta.k%"), msg("length3:%meta.k2% add5:%meta.num% add5:x"), msg("[%meta.missing%]"),
                msg("&cred noColor:&agreen &bblue"),
                check("lt", "Number Placeholder Check", ",\"placeholder\":\"%meta.num%\",\"value\":20,\"comparisonType\":0"),
                check("nan", "Number Placeholder Check", ",\"placeholder\":\"%meta.k2%\",\"value\":0,\"comparisonType\":3"),
                check("case", "Placeholder Check", ",\"placeholder\":\"%meta.k2%\",\"value\":\"ABCDEF\""),
                msg("%meta.k3%"), action("Metadata", "\"key\":\"k\""))));
        // Inserts metadataGroup "grp" as the first field of the layout object; the test below then
        // expects the player's metadata in <uuid>/grp.kv under the data directory.
        t.writeLayout("txt", json.replaceFirst("\\{", "{\"metadataGroup\":\"grp\","));
        t.start();
        // Bob never holds an item; the first test uses him to check that Alex's chat input is
        // neither broadcast nor visible in his placeholder.
        t.host.join("Alex");
        t.host.join("Bob");
        t.host.join("Cara");
    }

    @AfterAll
    static void stop() {
        t.close();
    }

    /**
     * Wraps actions in a List action that runs them in the given order.
     */
    static String list(String... actions) {
        return "{\"id\":\"List\",\"actions\":[" + String.join(",", actions) + "]}";
    }

    /**
     * The fields are spliced in raw, so the caller must pass valid JSON members without outer
     * braces.
     */
    static String action(String id, String fields) {
        return "{\"id\":\"" + id + "\"," + fields + "}";
    }

    /** A Check action answering TAG+ or TAG- by message. */
    static String check(String tag, String type, String fields) {
        // The fields string starts with its own comma (or is empty) because it follows the type
        // member directly.
        return "{\"id\":\"Check\",\"check\":{\"type\":\"" + type + "\"" + fields + "},\"positiveAction\":" + msg(tag + "+")
                + ",\"negativeAction\":" + msg(tag + "-") + "}";
    }

    static float pitchFor(int y) {
        // Inverse of the hand-held cursor's pitch mapping: 45 degrees plus 2.8222222 map pixels
        // per degree, aimed at the pixel's centre. For example, y 48 gives 45 + 48.5 / 2.8222222,
        // about 62.19 degrees.
        return 45 + (y + 0.5f) / 2.8222222f;
    }

    /** Messages after the first SKIP ones. */
    static List<String> since(String player, int skip) {
        // Messages are kept per player from the join on, so a count taken before a click isolates
        // the replies to that click.
        List<String> messages = t.host.messages(player);
        return messages.subList(skip, messages.size());
    }

    /** Whether a full map update after the first SKIP packets showed the colour at x, y. */
    static boolean shown(String player, int mapId, int skip, int x, int y, byte color) {
        List<PacketContainer> packets = ((CraftPlayer) t.host.player(player)).getReceivedPackets();
        // Counts only MAP packets for this map id whose colour array (field 9) is a full 128*128
        // screen, so partial updates are not read at x, y. Packets before skip are ignored, which
        // lets a caller test for a colour that appeared and vanished again.
        return packets.subList(skip, packets.size()).stream().anyMatch(p -> p.getType() == PacketType.Play.Server.MAP
                && (int) p.getModifier().read(0) == mapId && p.getModifier().read(9) != null
                && ((byte[]) p.getModifier().read(9)).length == 128 * 128 && ((byte[]) p.getModifier().read(9))[y * 128 + x] == color);
    }

    static int packets(String player) {
        return ((CraftPlayer) t.host.player(player)).getReceivedPackets().size();
    }

    /**
     * Scans a size x size square row by row: i % size is the column and i / size the row. It stops
     * at the first match.
     */
    static boolean anyPixel(TestSupport t, String player, int mapId, int x0, int y0, int size, byte color) {
        for (int i = 0; i < size * size; i++) {
            if (t.pixel(player, mapId, x0 + i % size, y0 + i / size) == color) {
                return true;
            }
        }
        return false;
    }

    /** Map colours in the 32x32 tile at x0, y0. */
    static long colours(byte[] screen, int x0, int y0) {
        // Flattens the tile into 1024 indices and maps each to row y0 + i / 32, column x0 + i % 32
        // of the 128-wide screen; a plain filled tile gives 1.
        return IntStream.range(0, 32 * 32).map(i -> screen[(y0 + i / 32) * 128 + x0 + i % 32]).distinct().count();
    }

    /** A 32x32 GIF; per frame its RGB, the offset of its square (to the bottom-right corner) and its delay in 1/100 s. */
    static byte[] gif(int... frames) throws IOException {
        // Frames come in triples, so the length must be a multiple of 3.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.prepareWriteSequence(null);
            for (int frame = 0; frame < frames.length; frame += 3) {
                // The square is shortened by the offset and drawn at that offset on both axes, so
                // it always ends at the 32x32 corner. For example, offset 16 gives a 16x16 square
                // at 16,16.
                int side = 32 - frames[frame + 1];
                BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
                Graphics graphics = image.getGraphics();
                graphics.setColor(new Color(frames[frame]));
                graphics.fillRect(0, 0, side, side);
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                // GIF frame position and delay can only be set through the image metadata tree, so
                // the default tree is edited and written back per frame.
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
                descriptor.setAttribute("imageLeftPosition", String.valueOf(frames[frame + 1]));
                descriptor.setAttribute("imageTopPosition", String.valueOf(frames[frame + 1]));
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                // Disposal "none" leaves earlier frames visible outside a smaller frame's square,
                // which the test reads at 100,4; delayTime is in hundredths of a second.
                for (String[] attribute : new String[][] {{"disposalMethod", "none"}, {"userInputFlag", "FALSE"},
                        {"transparentColorFlag", "FALSE"}, {"delayTime", String.valueOf(frames[frame + 2])}, {"transparentColorIndex", "0"}}) {
                    control.setAttribute(attribute[0], attribute[1]);
                }
                root.appendChild(control);
                meta.setFromTree("javax_imageio_gif_image_1.0", root);
                writer.writeToSequence(new IIOImage(image, null, meta), null);
            }
            // endWriteSequence writes the GIF trailer, so it must run before the stream closes and
            // the bytes are taken.
            writer.endWriteSequence();
        }
        return out.toByteArray();
    }

    @Test
    void everyComponentRendersAndEveryActionAndCheckWorksOnClick() {
        // The Money checks in click1 expect a balance of exactly 5 after the Money action.
        t.host.setBalance("Alex", 0);
        int map = t.holdItem("Alex", "All");

        // The remote image is the last tile to arrive, since it waits on an HTTP fetch; once it is
        // green, every other tile is drawn.
        t.awaitPixel("Alex", map, 112, 48, GREEN);
        assertTrue(t.requests.contains("/img/Alex.png"), "remote image fetched with %NAME%: " + t.requests);
        // Expected colours per tile: 0 means transparent. The hidden rect at 16,112 shows nothing.
        // 16,80 and 48,80 show the Check negative frame and the View default. 93,66 is the box's
        // inactive background.
        int[][] expected = {{16, 16, RED}, {48, 16, BLUE}, {80, 16, WHITE}, {80, 48, WHITE}, {16, 80, RED}, {48, 80, RED},
                {93, 66, RED}, {16, 112, 0}, {48, 112, BLUE}, {80, 112, 0}}; // 80,112: a rect of alpha 0x40 stays transparent
        for (int[] e : expected) {
            assertEquals((byte) e[2], t.pixel("Alex", map, e[0], e[1]), "pixel " + e[0] + "," + e[1]);
        }
        byte[] screen = t.screen("Alex", map);
        // The dithered image (96,64) and the dithered GIF (32,32) must each show more than one map
        // colour.
        assertTrue(colours(screen, 96, 64) > 1 && colours(screen, 32, 32) > 1, "dithered image and GIF mix map colours");
        // Waiting for blue, then red, then blue again starts the timing at a real frame change
        // rather than part-way through one.
        t.awaitPixel("Alex", map, 112, 16, BLUE);
        t.awaitPixel("Alex", map, 112, 16, RED);
        long redShown = System.currentTimeMillis();
        t.awaitPixel("Alex", map, 112, 16, BLUE);
        long blueShown = System.currentTimeMillis();
        assertEquals(RED, t.pixel("Alex", map, 100, 4), "the first GIF frame stays outside the second one's square");
        t.awaitPixel("Alex", map, 112, 16, RED);
        // redFrame runs from red appearing to blue appearing, and blueFrame runs from blue to red
        // again. Their 100 ms and 1000 ms delays fall on either side of 700 ms.
        long redFrame = blueShown - redShown, blueFrame = System.currentTimeMillis() - blueShown;
        assertTrue(blueFrame > 700 && redFrame < 700, "GIF frames of 1000 and 100 ms lasted " + blueFrame + " and " + redFrame);

        int messages = t.host.messages("Alex").size();
        int packets = packets("Alex");
        // The initial pitch leaves the cursor in the Click Animation button at 64,0, so this click
        // runs click1.
        t.host.rightClick("Alex");
        t.await(() -> since("Alex", messages).contains("delayed"), "the delayed message");
        // The delayed message comes last because the Delay action waits 2 ticks. "§aDone" is
        // expected once in between, after the checks.
        assertEquals(Arrays.asList("num+", "ph+", "money+", "money-", "perm+", "item+", "item-", "standby-", "vis-", "next+",
                "§aDone", "delayed"), since("Alex", messages));
        // After the click: hid is visible (16,112), view shows v2 (48,80), the permission turns
        // the Check component positive (16,80), and the GIF is reset to its red first frame.
        t.awaitPixel("Alex", map, 16, 112, GREEN);
        t.awaitPixel("Alex", map, 48, 80, BLUE);
        t.awaitPixel("Alex", map, 16, 80, GREEN);
        t.awaitPixel("Alex", map, 112, 16, RED);
        // The clicked frame of the animation is short-lived, so it is looked for in any full
        // update since the click instead of on the current screen.
        assertTrue(shown("Alex", map, packets, 80, 16, GREEN), "click animation");
        t.await(() -> t.host.inventory("Alex").stream().anyMatch(l -> l.startsWith("8: FILLED_MAP")), "the command action gave a map");
        // The operator command must have given its map and still leave Alex without op afterwards.
        assertTrue(t.host.inventory("Alex").stream().anyMatch(l -> l.startsWith("7: FILLED_MAP")) && !t.host.player("Alex").isOp(),
                "asOperator: op for that command only");
        // With the GIF paused after the reset, no full update in 8 ticks may show the blue second
        // frame.
        int paused = packets("Alex");
        t.host.waitTicks(8);
        assertFalse(shown("Alex", map, paused, 112, 16, BLUE), "GIF paused");

        // Moves the cursor to y 48, inside the Hover component at 64,32; its hovered frame (green)
        // carries click2.
        t.host.look("Alex", 0, pitchFor(48));
        t.awaitPixel("Alex", map, 80, 48, GREEN);
        int messages2 = t.host.messages("Alex").size();
        t.host.rightClick("Alex");
        t.await(() -> since("Alex", messages2).size() >= 4, "second click messages");
        assertEquals(Arrays.asList("vis+", "next-", "perm-", "n="), since("Alex", messages2));
        t.awaitPixel("Alex", map, 48, 80, RED);
        t.awaitPixel("Alex", map, 16, 80, RED);

        // y 80 puts the cursor in the text box, which turns its background green; chat sent while
        // it is active becomes its input.
        t.host.look("Alex", 0, pitchFor(80));
        t.awaitPixel("Alex", map, 93, 66, GREEN);
        t.host.chat("Alex", "hi");
        t.await(() -> anyPixel(t, "Alex", map, 96, 96, 32, WHITE), "placeholder text shows the input");
        assertTrue(anyPixel(t, "Alex", map, 64, 64, 32, WHITE), "box shows the input");
        assertTrue(t.host.messages("Bob").stream().noneMatch(m -> m.contains("hi")), "chat not broadcast");
        // The placeholder is per player: Bob never typed, so it resolves to empty.
        assertEquals("[]", PlaceholderAPI.setPlaceholders(t.host.player("Bob"), "[%advancedgui_box%]"), "no input of Bob's");
        int messages3 = t.host.messages("Alex").size();
        t.host.rightClick("Alex");
        // Tab completion of "// yo" replaces the input with "yo", so the second click's check
        // fails and prints the new value.
        t.host.tabComplete("Alex", "// yo");
        t.host.waitTicks(4);
        t.host.rightClick("Alex");
        t.await(() -> since("Alex", messages3).size() >= 4, "box clicks");
        assertEquals(Arrays.asList("box+", "in:hi", "box-", "in:yo"), since("Alex", messages3));
        // y 118 is above the text "word", whose y of 124 lies at its bottom edge; the click must
        // still reach it.
        t.host.look("Alex", 0, pitchFor(118));
        t.host.waitTicks(3);
        t.host.rightClick("Alex");
        t.await(() -> since("Alex", messages3).size() >= 5, "a click on the text");
        assertEquals("word", since("Alex", messages3).get(4), "a text is clicked where it is drawn, above its y");
        // The tile at 0,32 is otherwise empty, so any blue pixel there comes from txt drawn at y
        // 60 in #4040FF.
        assertTrue(anyPixel(t, "Alex", map, 0, 32, 32, BLUE), "text drawn in its colour");
    }

    @Test
    void textProcessorsNumberChecksAndMetadataFilesAndReferences() throws IOException {
        // Seeds Cara's metadata file before the item is held. The value holds its own "=", so
        // lines must split at the first "=" only.
        File file = new File(t.data, t.host.player("Cara").getUniqueId() + "/grp.kv");
        TestSupport.write(file, "k=from=file\n".getBytes(StandardCharsets.UTF_8));
        int map = t.holdItem("Cara", "Txt");
        t.awaitPixel("Cara", map, 64, 64, RED);
        // A few ticks let the item's cursor settle before the click; the rectangle covers the
        // whole map, so the aim does not matter.
        t.host.waitTicks(3);
        t.host.rightClick("Cara");
        t.await(() -> since("Cara", 0).contains("abcdef!"), "messages");
        List<String> messages = t.host.messages("Cara");
        // The last eight messages in order. "from=file" comes from the seeded file. In "abc 15 x",
        // length3 cuts abcdef to three characters, add5 adds 5 to 10, and add5 leaves the
        // non-number x as it is. The missing key gives "[]". & codes become §, and noColor strips
        // them from the rest. The checks answer lt+, nan- for a non-number and case+ for a match
        // ignoring case.
        assertEquals(Arrays.asList("from=file", "abc 15 x", "[]", "§cred green blue", "lt+", "nan-", "case+", "abcdef!"),
                messages.subList(messages.size() - 8, messages.size()));
        List<String> lines = Arrays.asList(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n"));
        // The file is rewritten with exactly the current keys; k, cleared by the last action, is
        // gone.
        assertTrue(lines.containsAll(Arrays.asList("k2=abcdef", "num=10", "k3=abcdef!")) && lines.size() == 3, lines.toString());

        LocalMetadataManager manager = LocalMetadataManager.getInstance();
        // Requests are reference-counted per group and name: while any request is outstanding, the
        // same instance comes back.
        LocalMetadata first = manager.requestMetadata("g", "n");
        assertSame(first, manager.requestMetadata("g", "n"));
        manager.releaseMetadata("g", "n");
        assertSame(first, manager.requestMetadata("g", "n"));
        manager.releaseMetadata("g", "n");
        // The second release balances the second request; the count reaches zero, so the next
        // request builds a new instance.
        manager.releaseMetadata("g", "n");
        first.set("x", "1=2");
        LocalMetadata second = manager.requestMetadata("g", "n");
        assertNotSame(first, second);
        // The new instance reads the value written through the released one, including the "="
        // inside it.
        assertEquals("1=2", second.get("x"));
    }
}
