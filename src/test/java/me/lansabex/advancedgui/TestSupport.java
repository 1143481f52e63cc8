/*
 * Builds a server folder for one test, serves fonts and sync bodies from an HTTP server on a free
 * local port, and wraps HostActions with helpers for layouts and map pixels. The constructor must
 * run first: it starts the HTTP server, copies one system font under every default font name to
 * disk and to served, reserves a sync port and writes config.yml. start() then boots the server
 * over the folder, and close() stops the server and then the HTTP server. Layout JSON is assembled
 * from strings by the static builders.
 */
package me.lansabex.advancedgui;

import static org.junit.jupiter.api.Assertions.fail;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R3.host.HostActions;
import org.bukkit.craftbukkit.v1_16_R3.host.MapScreen;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;

/**
 * Shared test helpers: a stand-in server in a test folder with AdvancedGUI loaded from the class
 * path, its config.yml pointing the font host, the sync URL and the sync port at this machine
 * (a local HTTP server), the default fonts in place, layout files, and what players see on maps.
 */
public final class TestSupport implements AutoCloseable {

    /** Name of the font that layout() embeds as a data URI when the components name it. */
    public static final String FONT = "TestFont";
    /**
     * Every name is served and written from the same system font file, so each of these font
     * requests finds a body.
     */
    public static final String[] DEFAULT_FONTS = {"Anton", "Bitter", "IndieFlower", "Oswald", "PermanentMarker",
            "PressStart2P", "Roboto", "VT323", "Yoster"};
    /** Map colour bytes (map-palette.md, shade 2) of "#FF0000", "#FFFFFF", "#4040FF" and "#007C00". */
    public static final byte RED = 18, WHITE = 34, BLUE = 50, GREEN = 30;
    private static final File SYSTEM_FONT = new File("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf");
    /**
     * Built once by fontUri() and shared by every layout that embeds FONT.
     */
    private static String fontUri;

    public final File folder;
    /** plugins/AdvancedGUI */
    public final File data;
    public final HttpServer http;
    /** Bodies the local HTTP server answers, by path; it serves the default fonts at /fonts/NAME.ttf. */
    public final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /** Paths requested from the local HTTP server, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final int syncPort;
    /**
     * Null before start() and after stop(); the helpers that use it need a started server.
     */
    public HostActions host;

    public TestSupport(File folder) throws IOException {
        this.folder = folder;
        this.data = new File(folder, "plugins/AdvancedGUI");
        // Port 0 lets the system choose a free port, which url() reads back.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Every path is recorded before the lookup, so requests also lists paths that got 404.
            requests.add(path);
            byte[] body = served.get(path);
            // An unknown path gets 404 with length -1, meaning no body; a known path gets 200 and
            // its bytes.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        http.start();
        byte[] font = Files.readAllBytes(SYSTEM_FONT.toPath());
        for (String name : DEFAULT_FONTS) {
            served.put("/fonts/" + name + ".ttf", font);
            write(new File(data, "fonts/" + name + ".ttf"), font);
        }
        // The socket on port 0 only finds a free port and is closed at once, leaving the port for
        // the plug-in's sync socket.
        try (ServerSocket socket = new ServerSocket(0)) {
            syncPort = socket.getLocalPort();
        }
        // Writes the base config, so a server started without another writeConfig still uses the
        // local hosts.
        writeConfig("");
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** Writes config.yml with the local font host, sync URL and sync port, plus the given YAML lines. */
    public void writeConfig(String extra) {
        // Each call rewrites the whole file. For example, writeConfig("hide-players: true\n") adds
        // that line after sync-socket-port, and a later writeConfig("") drops it.
        write(new File(data, "config.yml"), ("font-host: '" + url("/fonts/") + "'\nsync-url: '" + url("/sync/")
                + "'\nsync-socket-port: " + syncPort + "\n" + extra).getBytes(StandardCharsets.UTF_8));
    }

    public HostActions start(boolean vault, boolean placeholderApi) {
        host = HostActions.start(folder, vault, placeholderApi);
        return host;
    }

    public HostActions start() {
        return start(true, true);
    }

    public void stop() {
        // host is cleared, so a second call, such as from close() after a test's own stop(), does
        // nothing.
        if (host != null) {
            host.stop();
            host = null;
        }
    }

    @Override
    public void close() {
        stop();
        // A delay of 0 stops the HTTP server without waiting for open exchanges.
        http.stop(0);
    }

    /** Writes plugins/AdvancedGUI/layout/FILE.json. */
    public void writeLayout(String file, String json) {
        write(new File(data, "layout/" + file + ".json"), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Layout JSON with the given component JSON (comma-separated) in its root group. */
    public static String layout(String name, int width, int height, String components) {
        return layout(name, width, height, components, "", "");
    }

    /** images and gifs: comma-separated {"name": ..., "data": data URI} entries. */
    public static String layout(String name, int width, int height, String components, String images, String gifs) {
        // The font is embedded only when some component names FONT in quotes, as text() does.
        // Components naming another font get an empty fonts array.
        String fonts = components.contains("\"" + FONT + "\"") ? "{\"name\":\"" + FONT + "\",\"data\":\"" + fontUri() + "\"}" : "";
        return "{\"name\":\"" + name + "\",\"version\":\"1.0.8\",\"width\":" + width + ",\"height\":" + height
                + ",\"fonts\":[" + fonts + "],\"images\":[" + images + "],\"gifs\":[" + gifs + "],\"invisible\":[],"
                + "\"exportedTree\":{\"finalized\":{\"type\":\"Group\",\"id\":\"root\",\"components\":[" + components + "]}}}";
    }

    /** A Message action sending the text. */
    public static String msg(String text) {
        // The text is inserted unescaped, so it must contain no quotes or backslashes.
        return "{\"id\":\"Message\",\"message\":\"" + text + "\"}";
    }

    /** A Rect component; action is the click action JSON or null. */
    public static String rect(String id, int x, int y, int width, int height, String color, String action) {
        // action is concatenated as is, so null writes the JSON literal null.
        return "{\"type\":\"Rect\",\"id\":\"" + id + "\",\"x\":" + x + ",\"y\":" + y + ",\"width\":" + width
                + ",\"height\":" + height + ",\"color\":\"" + color + "\",\"clickAction\":" + action + "}";
    }

    /** A Text component in FONT; y is its baseline. */
    public static String text(String id, int x, int y, int size, String text, String color) {
        // Backslashes are escaped before quotes. A quote thus becomes \" and keeps its single
        // backslash; in the other order it would end up as \\".
        return "{\"type\":\"Text\",\"id\":\"" + id + "\",\"x\":" + x + ",\"y\":" + y + ",\"font\":{\"name\":\"" + FONT
                + "\",\"size\":" + size + "},\"text\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"color\":\"" + color + "\",\"alignment\":0}";
    }

    public static String dataUri(String mime, byte[] bytes) {
        // For example, image/png yields "data:image/png;base64," followed by the Base64 of the
        // bytes.
        return "data:" + mime + ";base64," + Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] png(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // A single loop over width*height pixels: i % width is x and i / width is y, so i 9 in an
        // 8-wide image is pixel 1,1.
        for (int i = 0; i < width * height; i++) {
            image.setRGB(i % width, i / width, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * Synchronized, so the font file is read and encoded only once even when layouts are built
     * from several threads.
     */
    private static synchronized String fontUri() {
        if (fontUri == null) {
            try {
                fontUri = dataUri("font/ttf", Files.readAllBytes(SYSTEM_FONT.toPath()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return fontUri;
    }

    /** Joins an op. */
    public void join(String player) {
        host.join(player);
        host.op(player);
    }

    /** /ag item LAYOUT PLAYER 1, holds slot 1 and returns the item's map id. */
    public int holdItem(String player, String layout) {
        // The console (null sender) runs the command; selectSlot(0) then selects the first hotbar
        // slot, where the item is expected.
        host.command(null, "ag item " + layout + " " + player + " 1");
        host.selectSlot(player, 0);
        ItemStack item = host.player(player).getInventory().getItemInMainHand();
        if (item == null || !(item.getItemMeta() instanceof MapMeta)) {
            // Fails with the console messages, which would hold the command's reply if no map item
            // arrived.
            fail("no GUI map in slot 1 after /ag item " + layout + ": " + host.messages(null));
        }
        return ((MapMeta) item.getItemMeta()).getMapView().getId();
    }

    /** The latest content of the map the player received (128x128 colour bytes), or null. */
    public byte[] screen(String player, int mapId) {
        // Screens are rebuilt from every packet the player received, so the result covers only
        // what actually reached the player.
        return MapScreen.contents(((CraftPlayer) host.player(player)).getReceivedPackets()).get(mapId);
    }

    /** Colour byte at x, y of the map, 0 while nothing arrived. */
    public byte pixel(String player, int mapId, int x, int y) {
        byte[] screen = screen(player, mapId);
        // The bytes are row-major, 128 per row, so x 10, y 10 reads index 10*128+10 = 1290.
        return screen == null ? 0 : screen[y * 128 + x];
    }

    /** Waits, a tick at a time, until the map shows the colour at x, y (fails after 5 seconds). */
    public void awaitPixel(String player, int mapId, int x, int y, byte color) {
        await(() -> pixel(player, mapId, x, y) == color, "map " + mapId + " of " + player + " shows " + color + " at " + x + "," + y);
    }

    /** Waits, a tick at a time, until the condition holds (fails after 5 seconds). */
    public void await(BooleanSupplier condition, String what) {
        // The deadline is wall-clock time while each check advances the server one tick, so slow
        // ticks still end the wait after about 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            host.waitTicks(1);
        }
    }

    public static void write(File file, byte[] bytes) {
        try {
            // Missing parent folders are created, such as layout/ on the first writeLayout; an
            // existing file is overwritten.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
