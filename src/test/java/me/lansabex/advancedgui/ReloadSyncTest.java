/*
 * Runs the reload and sync commands against one server shared by both tests, with players Op and
 * Other. The server is built once in start() and closed in stop(). The first test reloads a
 * picture layout after changing its file. The second syncs a layout live over a WebSocket with a
 * key in the path, then stops the socket and pulls a body from the local HTTP server. send() opens
 * a new client for each message and retries until the sync socket listens.
 */
package me.lansabex.advancedgui;

import static me.lansabex.advancedgui.TestSupport.BLUE;
import static me.lansabex.advancedgui.TestSupport.GREEN;
import static me.lansabex.advancedgui.TestSupport.RED;
import static me.lansabex.advancedgui.TestSupport.layout;
import static me.lansabex.advancedgui.TestSupport.rect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bukkit.Server;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 10 (/ag reload [-resources]) and 11 (/ag sync, /ag pull, /ag sync-stop). */
class ReloadSyncTest {

    @TempDir
    static File dir;
    static TestSupport t;

    @BeforeAll
    static void start() throws IOException {
        t = new TestSupport(dir);
        t.writeLayout("rel", picLayout("#FF0000", Color.RED));
        t.writeLayout("sync", layout("Sync", 1, 1, rect("r", 0, 0, 128, 128, "#FF0000", null)));
        t.start();
        t.join("Op");
        t.join("Other");
    }

    @AfterAll
    static void stop() {
        t.close();
    }

    static String picLayout(String leftColor, Color picture) {
        // The left 64 columns are a Rect in leftColor and the right 64 an Image stretched from an
        // 8x8 PNG of one colour, so pixel 10,10 shows the rect and 100,10 the picture. The text's
        // font is switched from FONT to Anton, so layout() embeds no font and Anton comes from the
        // default fonts.
        return layout("Rel", 1, 1, rect("left", 0, 0, 64, 128, leftColor, null)
                        + "," + TestSupport.text("default", 0, 120, 10, "A", "#FFFFFF").replace(TestSupport.FONT, "Anton")
                        + ",{\"type\":\"Image\",\"id\":\"pic\",\"x\":64,\"y\":0,\"image\":{\"name\":\"pic\",\"width\":64,\"height\":128}}",
                "{\"name\":\"pic\",\"data\":\"" + TestSupport.dataUri("image/png", TestSupport.png(8, 8, picture)) + "\"}", "");
    }

    @Test
    void reloadShowsChangedLayoutsKeepsImagesUnlessResourcesAndRefusesOverlap() {
        int map = t.holdItem("Other", "Rel");
        // The image side is awaited first; after that, the left side is read without waiting.
        t.awaitPixel("Other", map, 100, 10, RED);
        assertEquals(RED, t.pixel("Other", map, 10, 10));

        // The file now holds a blue rect and a green picture under the same image name, pic.
        t.writeLayout("rel", picLayout("#4040FF", new Color(0x007C00)));
        t.host.command("Other", "ag reload");
        t.awaitPixel("Other", map, 10, 10, BLUE);
        // A plain reload keeps the image already registered as pic, so the right half stays red
        // while the left turns blue.
        assertEquals(RED, t.pixel("Other", map, 100, 10), "first registration of an image wins");
        assertTrue(t.host.messages("Other").containsAll(Arrays.asList("§7Reloading...", "§aDone")));

        // With -resources the images are reloaded too, so the new green picture replaces the red
        // one.
        t.host.command("Other", "ag reload -resources");
        t.awaitPixel("Other", map, 100, 10, GREEN);

        Server server = t.host.server();
        // Console messages before this index are ignored, so only the replies to the two reloads
        // below are searched.
        int console = t.host.messages(null).size();
        // Both reloads run in one main-thread task, so the second starts while the first is still
        // running and must get the overlap message.
        server.getScheduler().runTask(server.getPluginManager().getPlugin("AdvancedGUI"), () -> {
            server.dispatchCommand(server.getConsoleSender(), "ag reload");
            server.dispatchCommand(server.getConsoleSender(), "ag reload");
        });
        t.await(() -> t.host.messages(null).subList(console, t.host.messages(null).size()).contains("§aDone"), "the reload");
        assertTrue(t.host.messages(null).subList(console, t.host.messages(null).size()).contains(
                "§cThere is already an ongoing reload! (If something crashed you will need to restart the server)"));
    }

    /** The message the editor sends: the layout name and its component tree as a JSON string. */
    static String syncMessage(String components) {
        String tree = "{\"type\":\"Group\",\"id\":\"root\",\"components\":[" + components + "]}";
        // The tree travels as a JSON string, so its quotes are escaped; for example, {"type"
        // becomes {\"type\".
        return "{\"name\":\"Sync\",\"invisible\":[],\"componentTree\":\"" + tree.replace("\"", "\\\"") + "\"}";
    }

    /** Sends one message to the sync socket at the path and returns the reply (the key), or null when refused. */
    static String send(TestSupport t, String path, String message) throws Exception {
        // The loop retries every 100 ms for up to 5 seconds while nothing listens, but returns
        // null at once when the server turns a connection away.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            CompletableFuture<String> reply = new CompletableFuture<>();
            WebSocketClient client = new WebSocketClient(new URI("ws://127.0.0.1:" + t.syncPort + path)) {
                public void onOpen(ServerHandshake handshake) {
                    send(message);
                }

                public void onMessage(String text) {
                    reply.complete(text);
                }

                public void onClose(int code, String reason, boolean remote) {
                    // NEVER_CONNECTED completes with an empty string, so the loop retries. Any
                    // other close completes with null, which means refusal. A completion from
                    // onMessage that comes first is kept.
                    reply.complete(code == CloseFrame.NEVER_CONNECTED ? "" : null);
                }

                public void onError(Exception e) {
                }
            };
            if (client.connectBlocking(1, TimeUnit.SECONDS)) {
                // After a successful handshake onOpen has sent the message, so the first text back
                // is the key. A close before any text yields null.
                String key = reply.get(10, TimeUnit.SECONDS);
                client.closeBlocking();
                return key;
            } else if (reply.getNow("") == null) {
                return null;
            }
            if (System.currentTimeMillis() > end) {
                throw new IOException("sync socket not listening on " + t.syncPort);
            }
            Thread.sleep(100);
        }
    }

    /**
     * True while something accepts TCP connections on the port. It is used to see the sync socket
     * close after sync-stop.
     */
    static boolean listening(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    void liveSyncManualPullAndStop() throws Exception {
        int map = t.holdItem("Op", "Sync");
        t.awaitPixel("Op", map, 64, 64, RED);

        // Syncing a layout that is not loaded is refused with a message that begins with its name.
        t.host.command("Op", "ag sync KEY Missing");
        assertTrue(last(t, "Op").startsWith("§cThe layout 'Missing' you are trying to sync is not loaded."));
        t.host.command("Op", "ag sync KEY Sync");
        assertEquals("§aServer is now in sync-mode!", last(t, "Op"));
        // The key is the path after the slash. The reply echoes it, and the rect turns blue on
        // Op's map.
        assertEquals("KEY", send(t, "/KEY", syncMessage(rect("r", 0, 0, 128, 128, "#4040FF", null))));
        t.awaitPixel("Op", map, 64, 64, BLUE);
        assertTrue(t.host.messages("Op").contains("§aApplied all changes!"));
        // A connection with no key and one with another key are both turned away, so send returns
        // null and the map stays blue.
        assertNull(send(t, "", syncMessage(rect("r", 0, 0, 128, 128, "#FF0000", null))), "refused without the key");
        assertNull(send(t, "/KEX", syncMessage(rect("r", 0, 0, 128, 128, "#FF0000", null))), "refused with another key");

        // The socket accepts a tree naming an unregistered image, and the plug-in reports the
        // missing resource to Op.
        send(t, "/KEY", syncMessage("{\"type\":\"Image\",\"id\":\"i\",\"image\":{\"name\":\"nope\",\"width\":8,\"height\":8}}"));
        t.await(() -> t.host.messages("Op").contains("§cCould not locate resource of type image with the name: nope"),
                "the missing image message");

        t.host.command("Op", "ag sync-stop");
        assertEquals("§aClosed sync connection. Server is no longer in sync mode.", last(t, "Op"));
        t.await(() -> !listening(t.syncPort), "the sync socket closed");

        // Manual mode fetches sync-url plus the key, which writeConfig points at the local HTTP
        // server, so the body must be in served before the pull.
        t.served.put("/sync/KEY2", syncMessage(rect("r", 0, 0, 128, 128, "#007C00", null)).getBytes(StandardCharsets.UTF_8));
        t.host.command("Op", "ag sync -manual KEY2");
        assertEquals("§aUse §l/ag pull§a to download synced changes from the web editor.", last(t, "Op"));
        // Other never started a sync, so the pull is refused for Other alone.
        t.host.command("Other", "ag pull");
        assertEquals("§cYou did not start a live-sync!", last(t, "Other"));
        t.host.command("Op", "ag pull");
        t.awaitPixel("Op", map, 64, 64, GREEN);
        // requests shows that the green tree came from the HTTP server under the key's path.
        assertTrue(t.requests.contains("/sync/KEY2"), t.requests.toString());
    }

    static String last(TestSupport t, String player) {
        // The newest message the player received, or null when there are none.
        List<String> messages = t.host.messages(player);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
