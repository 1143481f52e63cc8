/*
 * Starts the plug-in with Vault but without PlaceholderAPI and gives Alex a one-map layout holding
 * a single text input that asks to register a placeholder. It then checks that Alex's chat fills
 * the box and is not broadcast to Bob.
 */
package me.lansabex.advancedgui;

import static me.lansabex.advancedgui.TestSupport.GREEN;
import static me.lansabex.advancedgui.TestSupport.WHITE;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 13: without PlaceholderAPI the plug-in starts and a text input still takes chat. */
class NoPlaceholderApiTest {

    @TempDir
    File dir;

    @Test
    void textInputTakesChatWithoutPlaceholderApi() throws IOException {
        try (TestSupport t = new TestSupport(dir)) {
            // The input covers the whole 128-pixel map. Its active background #007C00 is the GREEN
            // byte and its font colour #FFFFFF is the WHITE byte, which the pixel checks below
            // rely on.
            t.writeLayout("box", TestSupport.layout("Box", 1, 1, "{\"type\":\"Text-Input\",\"id\":\"box\",\"width\":128,"
                    + "\"height\":128,\"padding\":4,\"backgroundColor\":\"#FF0000\",\"backgroundColorActive\":\"#007C00\",\"font\":"
                    + "{\"name\":\"" + TestSupport.FONT + "\",\"size\":30},\"fontColor\":\"#FFFFFF\",\"fontColorPlaceholder\":\"#FFFFFF\","
                    + "\"placeHolder\":\"\",\"defaultInput\":\"\",\"registerPlaceholder\":true}"));
            // start(true, false) loads Vault and leaves PlaceholderAPI out.
            t.start(true, false);
            t.join("Alex");
            // Bob only listens; his messages show whether Alex's chat was broadcast.
            t.join("Bob");
            int map = t.holdItem("Alex", "Box");
            t.awaitPixel("Alex", map, 64, 10, GREEN);
            t.host.chat("Alex", "typed");
            t.await(() -> LayoutContentTest.anyPixel(t, "Alex", map, 0, 64, 64, WHITE), "the box shows the input");
            assertTrue(t.host.messages("Bob").stream().noneMatch(m -> m.contains("typed")), "chat not broadcast");
        }
    }
}
