// Stand-in host: the console; runs host actions and console commands read as lines from standard input.
package org.bukkit.craftbukkit.v1_16_R3.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import org.bukkit.block.BlockFace;
import org.bukkit.entity.ItemFrame;

public final class Console {
    private static final String HELP = String.join("\n",
            "Actions (NAME is a player; '-' for the console where noted):",
            "  join NAME | quit NAME | respawn NAME | op NAME",
            "  move NAME X Y Z | tp NAME X Y Z | look NAME YAW PITCH | slot NAME 0-8",
            "  chat NAME MESSAGE | cmd NAME|- COMMAND LINE (no '/') | tab NAME|- BUFFER (e.g. /ag pl)",
            "  right NAME | left NAME (click at what he looks at within 5 blocks)",
            "  frames X Y Z north|east|south|west|up|down WIDTH HEIGHT (top-left block)",
            "  balance NAME AMOUNT | pm NAME CHANNEL TEXT (plugin message, UTF-8)",
            "  wait TICKS | messages NAME|- | inventory NAME | screenshot NAME FILE.png",
            "  help | stop (also at end of input); any other line runs as a console command");

    private Console() {
    }

    public static void main(String[] args) throws IOException {
        File folder = new File("run");
        boolean vault = true;
        boolean papi = true;
        for (String arg : args) {
            if (arg.equals("--no-vault")) {
                vault = false;
            } else if (arg.equals("--no-papi")) {
                papi = false;
            } else {
                folder = new File(arg);
            }
        }
        HostActions host = HostActions.start(folder, vault, papi);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.replaceAll("^\\s+", "");
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.trim().equals("stop")) {
                break;
            }
            try {
                run(host, line);
            } catch (RuntimeException e) {
                System.out.println("> " + line.trim() + ": failed: " + e);
            }
        }
        host.stop();
    }

    private static void run(HostActions host, String line) {
        String[] w = line.trim().split("\\s+");
        String who = w.length > 1 && !w[1].equals("-") ? w[1] : null;
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "help":
                System.out.println(HELP);
                return;
            case "join":
                host.join(w[1]);
                return;
            case "quit":
                host.quit(w[1]);
                return;
            case "respawn":
                host.respawn(w[1]);
                return;
            case "op":
                host.op(w[1]);
                System.out.println("> " + w[1] + " is op");
                return;
            case "move":
                host.move(w[1], Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                return;
            case "tp":
                host.teleport(w[1], Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                return;
            case "look":
                host.look(w[1], Float.parseFloat(w[2]), Float.parseFloat(w[3]));
                return;
            case "slot":
                host.selectSlot(w[1], Integer.parseInt(w[2]));
                return;
            case "chat":
                host.chat(w[1], rest(line, 2));
                return;
            case "cmd":
                host.command(who, rest(line, 2));
                return;
            case "tab":
                System.out.println("> " + host.tabComplete(who, rest(line, 2)));
                return;
            case "right":
                host.rightClick(w[1]);
                return;
            case "left":
                host.leftClick(w[1]);
                return;
            case "frames":
                for (ItemFrame f : host.hangFrames(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]),
                        BlockFace.valueOf(w[4].toUpperCase(Locale.ROOT)), Integer.parseInt(w[5]), Integer.parseInt(w[6]))) {
                    System.out.println("> item frame #" + f.getEntityId() + " at " + f.getLocation().getBlockX() + " "
                            + f.getLocation().getBlockY() + " " + f.getLocation().getBlockZ() + " " + f.getFacing());
                }
                return;
            case "balance":
                host.setBalance(w[1], Double.parseDouble(w[2]));
                return;
            case "pm":
                host.pluginMessage(w[1], w[2], rest(line, 3).getBytes(StandardCharsets.UTF_8));
                return;
            case "wait":
                host.waitTicks(Integer.parseInt(w[1]));
                return;
            case "messages":
                print(w[1], host.messages(who).toArray(new String[0]));
                return;
            case "inventory":
                print(w[1], host.inventory(w[1]).toArray(new String[0]));
                return;
            case "screenshot":
                host.screenshot(w[1], new File(w[2]));
                System.out.println("> saved " + new File(w[2]).getAbsolutePath());
                return;
            default:
                host.command(null, line.trim());
        }
    }

    /** The line after its first n words, as typed (trailing spaces kept). */
    private static String rest(String line, int n) {
        String[] parts = line.split(" +", n + 1);
        if (parts.length <= n) {
            throw new IllegalArgumentException("missing text, see help");
        }
        return parts[n];
    }

    private static void print(String who, String[] lines) {
        System.out.println("> " + who + ": " + lines.length + " line(s)" + (lines.length == 0 ? "" : "\n  " + String.join("\n  ", Arrays.asList(lines))));
    }
}
