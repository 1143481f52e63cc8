// Stand-in host: the actions of players and of the operator on the stand-in server, used by the console and the tests.
package org.bukkit.craftbukkit.v1_16_R3.host;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import net.milkbowl.vault.StandInEconomy;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftItemFrame;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.util.Vector;

public final class HostActions {
    private static final double REACH = 5;
    private static final double VIEW = 64;
    private final CraftServer server;
    private final ExecutorService chatThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Chat Thread");
        t.setDaemon(true);
        return t;
    });

    private HostActions(CraftServer server) {
        this.server = server;
    }

    /** Starts a server in the folder with the plug-ins in its plugins/ and those whose plugin.yml is on the class path. */
    public static HostActions start(File serverFolder, boolean vault, boolean placeholderApi) {
        CraftServer server = new CraftServer(serverFolder);
        server.start(vault, placeholderApi);
        return new HostActions(server);
    }

    public void stop() {
        server.stop();
        chatThread.shutdownNow();
    }

    public CraftServer server() {
        return server;
    }

    private <T> T sync(Callable<T> task) {
        return server.call(task);
    }

    private void run(Runnable task) {
        server.call(() -> {
            task.run();
            return null;
        });
    }

    private void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    private CraftPlayer online(String name) {
        CraftPlayer p = server.getPlayerExact(name);
        if (p == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return p;
    }

    /** Spawns at (0.5, 4, 0.5) with yaw 0 and pitch 0; PlayerJoinEvent; then the metadata of the frames he sees. */
    public Player join(String name) {
        return sync(() -> {
            if (server.getPlayerExact(name) != null) {
                throw new IllegalArgumentException(name + " is already online");
            }
            CraftPlayer p = new CraftPlayer(server, name, server.getWorld().getSpawnLocation());
            server.getPlayers().add(p);
            call(new PlayerJoinEvent(p));
            server.getLogger().info(name + " joined the game");
            sendFramesAround(p);
            return p;
        });
    }

    private void sendFramesAround(CraftPlayer p) {
        for (CraftItemFrame frame : server.getWorld().getFrames()) {
            if (frame.getLocation().distance(p.getLocation()) <= VIEW) {
                server.sendFrameMetadata(frame, p);
            }
        }
    }

    public void quit(String name) {
        run(() -> {
            CraftPlayer p = online(name);
            call(new PlayerQuitEvent(p));
            server.getPlayers().remove(p);
            server.getLogger().info(name + " left the game");
        });
    }

    /** PlayerRespawnEvent at the spawn of the same world; a new entity id; the frames' metadata sent again. */
    public void respawn(String name) {
        run(() -> {
            CraftPlayer p = online(name);
            PlayerRespawnEvent event = new PlayerRespawnEvent(p, server.getWorld().getSpawnLocation());
            call(event);
            p.respawned(event.getRespawnLocation());
            sendFramesAround(p);
        });
    }

    public void move(String name, double x, double y, double z) {
        run(() -> {
            CraftPlayer p = online(name);
            Location from = p.getLocation();
            moveTo(p, new PlayerMoveEvent(p, from, new Location(from.getWorld(), x, y, z, from.getYaw(), from.getPitch())));
        });
    }

    public void teleport(String name, double x, double y, double z) {
        run(() -> {
            CraftPlayer p = online(name);
            Location from = p.getLocation();
            moveTo(p, new PlayerTeleportEvent(p, from, new Location(from.getWorld(), x, y, z, from.getYaw(), from.getPitch())));
        });
    }

    public void look(String name, float yaw, float pitch) {
        run(() -> {
            CraftPlayer p = online(name);
            Location from = p.getLocation();
            moveTo(p, new PlayerMoveEvent(p, from, new Location(from.getWorld(), from.getX(), from.getY(), from.getZ(), yaw, pitch)));
        });
    }

    private void moveTo(CraftPlayer p, PlayerMoveEvent event) {
        call(event);
        p.setLocation(event.isCancelled() ? event.getFrom() : event.getTo());
    }

    public void selectSlot(String name, int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        run(() -> {
            CraftPlayer p = online(name);
            PlayerItemHeldEvent event = new PlayerItemHeldEvent(p);
            call(event);
            if (!event.isCancelled()) {
                p.getInventory().setHeldItemSlot(slot);
            }
        });
    }

    /** AsyncPlayerChatEvent on a chat thread; unless cancelled the formatted line goes to its recipients and the log. */
    public void chat(String name, String message) {
        CraftPlayer p = sync(() -> online(name));
        try {
            chatThread.submit(() -> {
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, p, message, new LinkedHashSet<>(server.getOnlinePlayers()));
                call(event);
                if (!event.isCancelled()) {
                    String line = String.format(event.getFormat(), p.getDisplayName(), event.getMessage());
                    server.getLogger().info(line);
                    for (Player r : event.getRecipients()) {
                        r.sendMessage(line);
                    }
                }
            }).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Runs the command line (without '/') as the player, or as the console when name is null; false when unknown. */
    public boolean command(String name, String commandLine) {
        return sync(() -> {
            CommandSender sender = name == null ? server.getConsoleSender() : online(name);
            if (name != null) {
                server.getLogger().info(name + " issued server command: /" + commandLine);
            }
            return server.dispatchCommand(sender, commandLine);
        });
    }

    /** The command's completions for the buffer as typed (e.g. "/ag pl"), after TabCompleteEvent. */
    public List<String> tabComplete(String name, String buffer) {
        return sync(() -> {
            CommandSender sender = name == null ? server.getConsoleSender() : online(name);
            List<String> completions = new ArrayList<>();
            String line = buffer.startsWith("/") ? buffer.substring(1) : buffer;
            int space = line.indexOf(' ');
            Command command = space < 0 || !(name == null || buffer.startsWith("/")) ? null : server.getCommand(line.substring(0, space));
            if (command != null && (command.getPermission() == null || sender.hasPermission(command.getPermission()))) {
                try {
                    List<String> result = command.tabComplete(sender, line.substring(0, space), line.substring(space + 1).split(" ", -1));
                    if (result != null) {
                        completions.addAll(result);
                    }
                } catch (Throwable t) {
                    server.getLogger().log(Level.SEVERE, "Exception when " + sender.getName() + " attempted to tab complete " + buffer, t);
                }
            }
            TabCompleteEvent event = new TabCompleteEvent(sender, buffer, completions);
            call(event);
            return event.isCancelled() ? new ArrayList<>() : new ArrayList<>(event.getCompletions());
        });
    }

    /** The nearest frame whose 1x1 face the player's line of sight meets within 5 blocks, from the front. */
    private CraftItemFrame target(CraftPlayer p) {
        Location eye = p.getEyeLocation();
        Vector origin = eye.toVector();
        Vector dir = eye.getDirection();
        CraftItemFrame best = null;
        double bestT = REACH;
        for (CraftItemFrame frame : server.getWorld().getFrames()) {
            Vector n = frame.getFacing().getDirection();
            double denom = dir.dot(n);
            if (denom >= -1e-9) {
                continue;
            }
            Vector centre = frame.getLocation().toVector();
            double t = centre.clone().subtract(origin).dot(n) / denom;
            if (t < 0 || t > bestT) {
                continue;
            }
            Vector off = origin.clone().add(dir.clone().multiply(t)).subtract(centre);
            if (Math.abs(off.getX()) <= 0.5 && Math.abs(off.getY()) <= 0.5 && Math.abs(off.getZ()) <= 0.5) {
                best = frame;
                bestT = t;
            }
        }
        return best;
    }

    /** A frame: PlayerInteractEntityEvent, then rotate its item or put one held item in it; the air: PlayerInteractEvent for both hands. */
    public void rightClick(String name) {
        run(() -> {
            CraftPlayer p = online(name);
            CraftItemFrame frame = target(p);
            ItemStack hand = p.getInventory().getItemInMainHand();
            if (frame == null) {
                server.getLogger().info(name + " right-clicks the air");
                call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND));
                call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, EquipmentSlot.OFF_HAND));
                return;
            }
            server.getLogger().info(name + " right-clicks " + describe(frame));
            PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(p, frame, EquipmentSlot.HAND);
            call(event);
            if (event.isCancelled() || frame.isDead()) {
                return;
            }
            if (frame.getItem().getType() != Material.AIR) {
                frame.setRotation(frame.getRotation().rotateClockwise());
            } else if (hand.getType() != Material.AIR) {
                frame.setItem(hand);
                if (hand.getAmount() > 1) {
                    hand.setAmount(hand.getAmount() - 1);
                } else {
                    p.getInventory().setItemInMainHand(null);
                }
            }
        });
    }

    /** A frame: EntityDamageByEntityEvent, then drop its item, or, when empty, HangingBreakByEntityEvent and remove it; the air: PlayerInteractEvent. */
    public void leftClick(String name) {
        run(() -> {
            CraftPlayer p = online(name);
            CraftItemFrame frame = target(p);
            if (frame == null) {
                server.getLogger().info(name + " left-clicks the air");
                call(new PlayerInteractEvent(p, Action.LEFT_CLICK_AIR, EquipmentSlot.HAND));
                return;
            }
            server.getLogger().info(name + " left-clicks " + describe(frame));
            EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(p, frame);
            call(event);
            if (event.isCancelled() || frame.isDead()) {
                return;
            }
            if (frame.getItem().getType() != Material.AIR) {
                // The item is only cleared; in survival mode the game drops it as an item entity.
                frame.setItem(null);
                return;
            }
            HangingBreakByEntityEvent breakEvent = new HangingBreakByEntityEvent(frame);
            call(breakEvent);
            if (!breakEvent.isCancelled()) {
                // The frame goes without dropping itself as an item, unlike the game in survival
                // mode.
                frame.remove();
            }
        });
    }

    private static String describe(CraftItemFrame f) {
        return "item frame #" + f.getEntityId() + " at " + f.getBlockX() + " " + f.getBlockY() + " " + f.getBlockZ() + " "
                + f.getFacing() + " holding " + itemText(f.getItem());
    }

    /** Hangs empty frames in the blocks of a width x height grid: the top-left block given, to the viewer's right and down; row-major. */
    public List<ItemFrame> hangFrames(int x, int y, int z, BlockFace facing, int width, int height) {
        return sync(() -> {
            int rightX = facing.getModY() != 0 ? 1 : facing.getModZ();
            int rightZ = facing.getModY() != 0 ? 0 : -facing.getModX();
            int downY = facing.getModY() != 0 ? 0 : -1;
            int downZ = facing.getModY() != 0 ? 1 : 0;
            CraftWorld world = server.getWorld();
            List<ItemFrame> frames = new ArrayList<>();
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int bx = x + rightX * col;
                    int by = y + downY * row;
                    int bz = z + rightZ * col + downZ * row;
                    CraftItemFrame frame = world.getFrame(bx, by, bz, facing);
                    if (frame == null) {
                        frame = new CraftItemFrame(server, world, bx, by, bz, facing, UUID.randomUUID());
                        world.addFrame(frame);
                    }
                    frames.add(frame);
                }
            }
            return frames;
        });
    }

    public void op(String name) {
        run(() -> server.getOps().add(name.toLowerCase()));
    }

    public void setBalance(String name, double amount) {
        run(() -> {
            RegisteredServiceProvider<Economy> economy = server.getServicesManager().getRegistration(Economy.class);
            if (economy == null) {
                throw new IllegalStateException("No Vault economy is registered");
            }
            ((StandInEconomy) economy.getProvider()).setBalance(online(name), amount);
        });
    }

    /** Delivers the message to the listeners registered for the channel. */
    public void pluginMessage(String name, String channel, byte[] message) {
        run(() -> server.getMessenger().dispatchIncomingMessage(online(name), channel, message));
    }

    public void waitTicks(int ticks) {
        server.waitTicks(ticks);
    }

    /** The chat messages the player (the console when name is null) received, in order. */
    public List<String> messages(String name) {
        return name == null ? server.getConsoleSender().getReceivedMessages() : online(name).getReceivedMessages();
    }

    /** A line per non-empty slot, e.g. "0: FILLED_MAP x1 (map 3) [held]". */
    public List<String> inventory(String name) {
        CraftPlayer p = online(name);
        List<String> lines = new ArrayList<>();
        ItemStack[] slots = p.getInventory().getContents();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                lines.add(i + ": " + itemText(slots[i]) + (i == p.getInventory().getHeldItemSlot() ? " [held]" : ""));
            }
        }
        return lines;
    }

    private static String itemText(ItemStack item) {
        if (item.getType() == Material.AIR) {
            return "nothing";
        }
        ItemMeta meta = item.getItemMeta();
        return item.getType() + " x" + item.getAmount()
                + (meta instanceof MapMeta && ((MapMeta) meta).hasMapId() ? " (map " + ((MapMeta) meta).getMapId() + ")" : "");
    }

    /** Saves the maps the player received as a PNG (see MapScreen). */
    public void screenshot(String name, File png) {
        MapScreen.savePng(online(name).getReceivedPackets(), png);
    }

    public Player player(String name) {
        return server.getPlayerExact(name);
    }
}
