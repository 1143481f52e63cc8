// Stand-in for CraftBukkit 1.16.5: the server; a main thread ticking 20 times a second, plug-ins, commands, one world.
package org.bukkit.craftbukkit.v1_16_R3;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.StandInEconomy;
import net.milkbowl.vault.StandInPermission;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;
import net.minecraft.server.v1_16_R3.MapIcon;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_16_R3.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftItemFrame;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R3.map.CraftMapView;
import org.bukkit.craftbukkit.v1_16_R3.scheduler.CraftScheduler;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapView;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.SimpleServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.StandardMessenger;

/**
 * Runs a single world and its own daemon thread, which alternates 20 ticks a second with queued
 * host tasks, where CraftBukkit runs inside the Minecraft server's loop. ProtocolLib, Vault and
 * PlaceholderAPI are built-in shells loaded beside the plug-ins from the folder.
 */
public final class CraftServer implements Server {
    private static final Logger LOGGER = Logger.getLogger("Minecraft");
    private final File folder;
    private final SimplePluginManager pluginManager = new SimplePluginManager();
    private final CraftScheduler scheduler = new CraftScheduler();
    private final SimpleServicesManager servicesManager = new SimpleServicesManager();
    private final StandardMessenger messenger = new StandardMessenger();
    private final Map<String, Command> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Set<String> ops = Collections.synchronizedSet(new LinkedHashSet<>());
    private final CraftConsoleCommandSender console = new CraftConsoleCommandSender(this);
    private final List<CraftPlayer> players = new CopyOnWriteArrayList<>();
    private final List<JavaPlugin> enabled = new ArrayList<>();
    private final Map<Integer, CraftMapView> maps = new HashMap<>();
    private final AtomicInteger entityIds = new AtomicInteger(1);
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final CraftWorld world;
    private int nextMapId;
    private volatile long currentTick;
    private volatile boolean running;
    private Thread mainThread;

    static {
        if (LOGGER.getHandlers().length == 0) {
            LOGGER.setUseParentHandlers(false);
            Handler handler = new Handler() {
                @Override
                public synchronized void publish(LogRecord r) {
                    StringBuilder sb = new StringBuilder("[").append(new SimpleDateFormat("HH:mm:ss").format(new Date(r.getMillis())))
                            .append(' ').append(r.getLevel().getName()).append("]: ").append(r.getMessage());
                    if (r.getThrown() != null) {
                        StringWriter w = new StringWriter();
                        r.getThrown().printStackTrace(new PrintWriter(w));
                        sb.append('\n').append(w.toString().trim());
                    }
                    System.out.println(sb);
                }

                @Override
                public void flush() {
                    System.out.flush();
                }

                @Override
                public void close() {
                }
            };
            LOGGER.addHandler(handler);
        }
    }

    public CraftServer(File folder) {
        this.folder = folder;
        this.world = new CraftWorld(this, "world");
    }

    /** Starts the main thread, loads the world and the plug-ins and enables them. */
    public void start(boolean vault, boolean placeholderApi) {
        running = true;
        mainThread = new Thread(this::loop, "Server thread");
        mainThread.setDaemon(true);
        mainThread.start();
        call(() -> {
            Bukkit.setServer(this);
            LOGGER.info("Starting stand-in server " + getVersion() + " in " + folder.getAbsolutePath());
            folder.mkdirs();
            load();
            writeBStatsConfig();
            List<BuiltInPlugin> builtIns = new ArrayList<>();
            builtIns.add(new BuiltInPlugin("ProtocolLib", "4.7.0", null));
            if (vault) {
                builtIns.add(new BuiltInPlugin("Vault", "1.7.3", p -> {
                    servicesManager.register(Economy.class, new StandInEconomy(), p, ServicePriority.Normal);
                    servicesManager.register(Permission.class, new StandInPermission(), p, ServicePriority.Normal);
                }));
            }
            if (placeholderApi) {
                builtIns.add(new BuiltInPlugin("PlaceholderAPI", "2.10.9", null));
            }
            List<JavaPlugin> plugins = new ArrayList<>(builtIns);
            for (BuiltInPlugin p : builtIns) {
                p.init(this, p.description, new File(folder, "plugins/" + p.description.getName()), null);
            }
            plugins.addAll(PluginLoading.load(this, new File(folder, "plugins"), builtIns));
            for (JavaPlugin p : plugins) {
                pluginManager.addPlugin(p);
            }
            // Every plug-in is enabled in one pass after the world is loaded, whatever its
            // plugin.yml load setting, where CraftBukkit enables load: STARTUP plug-ins before
            // loading worlds.
            for (JavaPlugin p : plugins) {
                enablePlugin(p);
            }
            LOGGER.info("Done: " + enabled.size() + " plug-ins enabled");
            return null;
        });
    }

    /** Disables the plug-ins, saves the world and ends the main thread. */
    public void stop() {
        call(() -> {
            LOGGER.info("Stopping the server");
            for (int i = enabled.size() - 1; i >= 0; i--) {
                disablePlugin(enabled.get(i));
            }
            enabled.clear();
            ProtocolLibrary.getProtocolManager().reset();
            me.clip.placeholderapi.PlaceholderAPI.reset();
            save();
            players.clear();
            return null;
        });
        running = false;
        try {
            mainThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        scheduler.shutdown();
    }

    private void enablePlugin(JavaPlugin p) {
        LOGGER.info("Enabling " + p.getDescription().getFullName());
        enabled.add(p);
        try {
            p.setEnabled(true);
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, "Error occurred while enabling " + p.getDescription().getFullName() + " (Is it up to date?)", t);
        }
    }

    private void disablePlugin(JavaPlugin p) {
        LOGGER.info("Disabling " + p.getDescription().getFullName());
        try {
            p.setEnabled(false);
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, "Error occurred while disabling " + p.getDescription().getFullName(), t);
        }
        scheduler.cancelTasks(p);
        servicesManager.unregisterAll(p);
        HandlerList.unregisterAll(p);
        messenger.unregisterIncomingPluginChannel(p);
        messenger.unregisterOutgoingPluginChannel(p);
        ProtocolLibrary.getProtocolManager().removePacketListeners(p);
    }

    private void writeBStatsConfig() throws IOException {
        File file = new File(folder, "plugins/bStats/config.yml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("enabled: false\nserverUuid: " + UUID.nameUUIDFromBytes(folder.getAbsolutePath().getBytes(StandardCharsets.UTF_8))
                + "\nlogFailedRequests: false\nlogSentData: false\nlogResponseStatusText: false\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Host side: registers a plug-in's commands and permission defaults from its plugin.yml. */
    @SuppressWarnings("unchecked")
    void register(JavaPlugin plugin) {
        for (Map.Entry<String, Map<String, Object>> e : plugin.getDescription().getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(e.getKey(), plugin);
            Map<String, Object> m = e.getValue();
            if (m.get("usage") != null) {
                command.setUsage(String.valueOf(m.get("usage")));
            }
            if (m.get("permission") != null) {
                command.setPermission(String.valueOf(m.get("permission")));
            }
            if (m.get("permission-message") != null) {
                command.setPermissionMessage(String.valueOf(m.get("permission-message")));
            }
            Object aliases = m.get("aliases");
            List<String> names = new ArrayList<>();
            if (aliases instanceof List) {
                for (Object a : (List<Object>) aliases) {
                    names.add(String.valueOf(a));
                }
            } else if (aliases != null) {
                names.add(String.valueOf(aliases));
            }
            names.add(0, e.getKey());
            for (String name : names) {
                commands.putIfAbsent(name.toLowerCase(), command);
                commands.putIfAbsent(plugin.getName().toLowerCase() + ":" + name.toLowerCase(), command);
            }
        }
        for (Map.Entry<String, Object> e : plugin.getDescription().getPermissionsSection().entrySet()) {
            Object def = e.getValue() instanceof Map ? ((Map<String, Object>) e.getValue()).get("default") : null;
            permissionDefaults.put(e.getKey().toLowerCase(), def == null ? "op" : String.valueOf(def).toLowerCase());
        }
    }

    /** Host side: the default of a permission nobody set for the sender (plugin.yml default, else op only). */
    public boolean permissionDefault(String permission, boolean op) {
        String def = permissionDefaults.getOrDefault(permission.toLowerCase(), "op");
        // Only true, false and the not-op spellings shown are told apart, and any other value,
        // such as isop, admin or an unknown word, counts as op. Bukkit's PermissionDefault accepts
        // more spellings and rejects unknown ones.
        switch (def) {
            case "true":
                return true;
            case "false":
                return false;
            case "not op":
            case "notop":
            case "!op":
                return !op;
            default:
                return op;
        }
    }

    public Set<String> getOps() {
        return ops;
    }

    public Command getCommand(String label) {
        return commands.get(label.toLowerCase());
    }

    /** Host side: runs the task on the main thread and waits for its result. */
    public <T> T call(Callable<T> task) {
        if (isPrimaryThread()) {
            try {
                return task.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        if (!running) {
            throw new IllegalStateException("The server is not running");
        }
        FutureTask<T> future = new FutureTask<>(task);
        queue.add(future);
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Host side: waits until the main thread has run the given number of ticks. */
    public void waitTicks(int ticks) {
        if (isPrimaryThread()) {
            throw new IllegalStateException("Cannot wait for ticks on the main thread");
        }
        long until = currentTick + ticks;
        while (currentTick < until && running) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void loop() {
        long next = System.nanoTime();
        while (running || !queue.isEmpty()) {
            try {
                long wait = next - System.nanoTime();
                if (wait <= 0) {
                    next = Math.max(next + 50_000_000L, System.nanoTime() - 500_000_000L);
                    tick();
                    continue;
                }
                Runnable r = queue.poll(wait, TimeUnit.NANOSECONDS);
                if (r != null) {
                    r.run();
                }
            } catch (Throwable t) {
                LOGGER.log(Level.SEVERE, "Exception in the server tick", t);
            }
        }
    }

    private void tick() {
        currentTick++;
        scheduler.mainThreadHeartbeat(currentTick);
        if (currentTick % 10 == 0) {
            for (CraftPlayer p : players) {
                sendMaps(p);
            }
        }
    }

    /** Sends the player the blank content of each filled map he is shown: in frames within 64 blocks and in his hand. */
    private void sendMaps(CraftPlayer player) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (CraftItemFrame frame : world.getFrames()) {
            if (frame.getLocation().distanceSquared(player.getLocation()) <= 64 * 64) {
                addMapId(ids, frame.getItem());
            }
        }
        addMapId(ids, player.getInventory().getItemInMainHand());
        for (int id : ids) {
            PacketContainer packet = new PacketContainer(PacketType.Play.Server.MAP);
            packet.getModifier().write(0, id).write(1, (byte) 0).write(2, false).write(3, false).write(4, new MapIcon[0])
                    .write(5, 0).write(6, 0).write(7, 128).write(8, 128).write(9, new byte[128 * 128]);
            sendPacket(player, packet);
        }
    }

    private static void addMapId(Set<Integer> ids, ItemStack item) {
        if (item != null && item.getType() == Material.FILLED_MAP) {
            ItemMeta meta = item.getItemMeta();
            if (((MapMeta) meta).hasMapId()) {
                ids.add(((MapMeta) meta).getMapId());
            }
        }
    }

    /** Sends an ENTITY_METADATA packet with the frame's item (watchable index 8) to the player. */
    public void sendFrameMetadata(CraftItemFrame frame, Player player) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_METADATA);
        packet.getIntegers().write(0, frame.getEntityId());
        List<WrappedWatchableObject> watchables = new ArrayList<>();
        watchables.add(new WrappedWatchableObject(8, frame.getItem()));
        packet.getWatchableCollectionModifier().write(0, watchables);
        sendPacket(player, packet);
    }

    /** Sends the frame's metadata to every player within 64 blocks of it. */
    public void frameChanged(CraftItemFrame frame) {
        for (CraftPlayer p : players) {
            if (frame.getLocation().distanceSquared(p.getLocation()) <= 64 * 64) {
                sendFrameMetadata(frame, p);
            }
        }
    }

    private static void sendPacket(Player player, PacketContainer packet) {
        try {
            ProtocolLibrary.getProtocolManager().sendServerPacket(player, packet);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Could not send " + packet.getType() + " to " + player.getName(), e);
        }
    }

    private File stateFile() {
        return new File(folder, "world.yml");
    }

    private void load() {
        YamlConfiguration state = YamlConfiguration.loadConfiguration(stateFile());
        nextMapId = state.getInt("map-counter", 0);
        // Ops come from world.yml here rather than CraftBukkit's ops.json.
        ops.addAll(state.getStringList("ops"));
        List<?> frames = state.getList("frames");
        if (frames != null) {
            for (Object o : frames) {
                world.addFrame(CraftItemFrame.fromMap(this, world, (Map<?, ?>) o));
            }
        }
    }

    /** Saves the frames, the map-id counter and the ops in world.yml. */
    public synchronized void save() {
        YamlConfiguration state = new YamlConfiguration();
        synchronized (maps) {
            state.set("map-counter", nextMapId);
        }
        state.set("ops", new ArrayList<>(ops));
        List<Map<String, Object>> frames = new ArrayList<>();
        for (CraftItemFrame frame : world.getFrames()) {
            frames.add(frame.toMap());
        }
        state.set("frames", frames);
        try {
            state.save(stateFile());
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Could not save the world", e);
        }
    }

    public int nextEntityId() {
        return entityIds.getAndIncrement();
    }

    public CraftWorld getWorld() {
        return world;
    }

    public List<CraftPlayer> getPlayers() {
        return players;
    }

    @Override
    public String getName() {
        return "CraftBukkit";
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: 1.16.5)";
    }

    @Override
    public boolean getOnlineMode() {
        // Always false here, where CraftBukkit reports the server's online-mode setting.
        return false;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot copy here, where CraftBukkit returns an unmodifiable live view of its player
        // list.
        return Collections.unmodifiableList(new ArrayList<>(players));
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        // Returns the first player whose name starts with the text, where CraftBukkit picks the
        // prefix match whose name length is closest to the text.
        for (CraftPlayer p : players) {
            if (p.getName().toLowerCase().startsWith(name.toLowerCase())) {
                return p;
            }
        }
        return null;
    }

    @Override
    public CraftPlayer getPlayerExact(String name) {
        for (CraftPlayer p : players) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public World getWorld(String name) {
        // Case-sensitive here, where CraftBukkit looks worlds up by lower-cased name.
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public List<World> getWorlds() {
        return Collections.singletonList(world);
    }

    @Override
    public SimplePluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public SimpleServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public StandardMessenger getMessenger() {
        return messenger;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        Command command = parts.length == 0 ? null : getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        // A failing command is logged and reported to the sender here, and true is returned. In
        // Bukkit the command map wraps the failure in a CommandException that propagates to the
        // caller.
        try {
            command.execute(sender, parts[0], args);
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin "
                    + ((PluginCommand) command).getPlugin().getDescription().getFullName(), t);
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }

    @Override
    public CraftConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public MapView createMap(World world) {
        synchronized (maps) {
            CraftMapView view = new CraftMapView(nextMapId++);
            maps.put(view.getId(), view);
            return view;
        }
    }

    @Override
    public MapView getMap(int id) {
        synchronized (maps) {
            // Hands out a fresh view for any id below the counter that has none, where CraftBukkit
            // returns null for an id without saved map data.
            return id < 0 || id >= nextMapId ? null : maps.computeIfAbsent(id, CraftMapView::new);
        }
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    /** The built-in stand-in plug-ins ProtocolLib, Vault and PlaceholderAPI: shells whose enable does the given work. */
    static final class BuiltInPlugin extends JavaPlugin {
        private final PluginDescriptionFile description;
        private final Consumer<Plugin> onEnable;

        BuiltInPlugin(String name, String version, Consumer<Plugin> onEnable) {
            this.description = new PluginDescriptionFile(name, version, BuiltInPlugin.class.getName());
            this.onEnable = onEnable;
        }

        @Override
        public void onEnable() {
            if (onEnable != null) {
                onEnable.accept(this);
            }
        }
    }
}
