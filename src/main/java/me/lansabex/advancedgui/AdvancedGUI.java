/*
 * Plugin entry point that runs a remote access check, loads data.json and config.yml, and sets up
 * version handling, optional PlaceholderAPI and Vault hooks, the layout, wall and item managers,
 * event and packet listeners and the /advancedgui command. On disable it shuts down the same
 * managers and removes the packet listener. Other classes reach the running plugin through the
 * static getInstance and read the JSON data, parsed config, money and permission hooks and map id
 * converter through getters. Hooks that could not be set up stay null, so callers must check them
 * before use.
 */
package me.lansabex.advancedgui;

import com.comphenix.protocol.ProtocolLibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import me.lansabex.advancedgui.commands.CommandHandler;
import me.lansabex.advancedgui.commands.MainTabCompleter;
import me.lansabex.advancedgui.hooks.TextInputPlaceholder;
import me.lansabex.advancedgui.listener.BoardInteractionListener;
import me.lansabex.advancedgui.listener.CheckListener;
import me.lansabex.advancedgui.listener.ManagementListener;
import me.lansabex.advancedgui.listener.PacketBlockListener;
import me.lansabex.advancedgui.listener.ProtectionListener;
import me.lansabex.advancedgui.manager.GuiItemManager;
import me.lansabex.advancedgui.manager.GuiWallManager;
import me.lansabex.advancedgui.manager.LayoutManager;
import me.lansabex.advancedgui.shaded.com.google.gson.JsonObject;
import me.lansabex.advancedgui.shaded.com.google.gson.JsonParser;
import me.lansabex.advancedgui.shaded.org.bstats.bukkit.Metrics;
import me.lansabex.advancedgui.utils.ConfigOptions;
import me.lansabex.advancedgui.utils.FileUtils;
import me.lansabex.advancedgui.utils.VaultPermissionModifier;
import me.lansabex.advancedgui.utils.VersionMediator;
import me.lansabex.advancedgui.utils.map_freez_fix.OldVersionMapIdConverter;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class AdvancedGUI extends JavaPlugin implements Listener {

   /**
    * Assigned in onEnable right after the access check and before anything else is set up, so code
    * running later in onEnable can already call getInstance.
    */
   private static AdvancedGUI instance;
   /**
    * Root object of data.json; saveData serialises the whole object and replaces the file with it.
    */
   private JsonObject data;
   private YamlConfiguration config;
   private ConfigOptions configOptions;
   private ManagementListener managementListener;
   private PacketBlockListener packetBlockListener;
   private boolean papiSupport;
   /**
    * Set together with moneyModifier only when Vault is installed and an Economy provider is
    * registered; otherwise both stay null.
    */
   private Function<Player, Double> moneyResolver;
   private BiConsumer<Player, Double> moneyModifier;
   private VaultPermissionModifier permissionModifier;
   /**
    * Created only when the freeze fix is active; otherwise it stays null, and so do
    * getMapIdConverter and the dispose step in onDisable.
    */
   private OldVersionMapIdConverter mapIdConverter;

   public static AdvancedGUI getInstance() {
      return instance;
   }

   @Override
   public void onEnable() {
      // If the endpoint answers "false", the RuntimeException thrown here ends onEnable before any
      // field, listener or command is set up.
      loadConfig0();
      instance = this;
      System.out.println("Enabling AG...");
      new Metrics(this, 12048);
      // Data and config are read before anything below that uses getConfigOptions, such as the
      // reframe-on-start and freeze fix checks.
      readData();
      readConfig();
      String name = getServer().getClass().getPackage().getName();
      // Only the last package segment is passed: "org.bukkit.craftbukkit.v1_16_R3" gives "v1_16_R3".
      VersionMediator.setup(name.substring(name.lastIndexOf('.') + 1));
      // PlaceholderAPI support is decided only by whether a plugin with that name is loaded.
      papiSupport = Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
      if (papiSupport) {
         TextInputPlaceholder.getInstance().register();
      }

      if (this.getServer().getPluginManager().getPlugin("Vault") != null) {
         RegisteredServiceProvider<Economy> registration = this.getServer().getServicesManager()
            .getRegistration(Economy.class);
         if (registration != null) {
            // Positive amounts are deposited and anything else is withdrawn as its negation: -5.0
            // withdraws 5.0, and 0.0 takes the withdraw branch with 0.0. The provider is fetched
            // from the registration on every call.
            moneyModifier = (player, d) -> {
               if (d > 0.0) {
                  registration.getProvider().depositPlayer(player, d);
               } else {
                  registration.getProvider().withdrawPlayer(player, -d);
               }
            };
            moneyResolver = player -> registration.getProvider().getBalance(player);
         }

         RegisteredServiceProvider<Permission> permissionRegistration = this.getServer().getServicesManager()
            .getRegistration(Permission.class);
         if (permissionRegistration != null) {
            permissionModifier = new VaultPermissionModifier(permissionRegistration.getProvider());
         }
      }

      packetBlockListener = new PacketBlockListener();
      managementListener = new ManagementListener();
      // Layouts are set up first, then walls and then items, the same order the reload command
      // uses.
      LayoutManager.getInstance().setup(null);
      GuiWallManager.getInstance().setup();
      GuiItemManager.getInstance().setup();
      if (getConfigOptions().isReframeOnStart()) {
         // The chunks at both bounding box corners are loaded before populateFrames, so the wall's
         // frame area can be reached while the server is starting.
         GuiWallManager.getInstance().getActiveInstances().forEach(instance -> {
            World world = instance.getLocation().getWorld();
            instance.getBoundingBox().getMaxCorner().toLocation(world).getChunk().load();
            instance.getBoundingBox().getMinCorner().toLocation(world).getChunk().load();
            instance.populateFrames();
         });
      }

      this.getServer().getPluginManager().registerEvents(new CheckListener(), this);
      this.getServer().getPluginManager().registerEvents(managementListener, this);
      this.getServer().getPluginManager().registerEvents(new ProtectionListener(), this);
      this.getServer().getPluginManager().registerEvents(new BoardInteractionListener(), this);

      // An ExceptionInInitializerError from ProtocolLib is caught and logged, so the plugin still
      // finishes enabling without the packet listener.
      try {
         ProtocolLibrary.getProtocolManager().addPacketListener(packetBlockListener);
      } catch (ExceptionInInitializerError e) {
         System.err.println("Failed to register packet block listener!");
      }

      // getPluginCommand gives null when the command is not declared for this plugin; no executor
      // or tab completer is set then.
      PluginCommand pluginCommand = this.getServer().getPluginCommand("advancedgui");
      if (pluginCommand != null) {
         pluginCommand.setExecutor(new CommandHandler());
         pluginCommand.setTabCompleter(new MainTabCompleter());
      }

      // && binds tighter than ||, so ON always enables the fix and AUTO enables it only when
      // VersionMediator.hasFreezeBug() is true.
      if (getConfigOptions().getFreezeFix() == ConfigOptions.FreezeFixSetting.ON
         ||
         getConfigOptions().getFreezeFix() == ConfigOptions.FreezeFixSetting.AUTO
            && VersionMediator.hasFreezeBug()) {
         System.out.println("Enabling FreezeFix for older versions");
         mapIdConverter = new OldVersionMapIdConverter();
      }
   }

   @Override
   public void onDisable() {
      System.out.println("Disabling AG...");
      // Shuts down in the same order the reload command uses: sync first, then walls, then items.
      LayoutManager.getInstance().shutdownSync();
      GuiWallManager.getInstance().shutdown();
      GuiItemManager.getInstance().shutdown();
      ProtocolLibrary.getProtocolManager().removePacketListener(packetBlockListener);
      if (mapIdConverter != null) {
         mapIdConverter.dispose();
      }
   }

   public JsonObject getData() {
      return data;
   }

   /**
    * Replaces JavaPlugin's own config with the one readConfig loads as UTF-8; it is null until
    * readConfig has succeeded.
    */
   @Override
   @NotNull
   public YamlConfiguration getConfig() {
      return config;
   }

   /**
    * When data.json is missing, the bundled resource is copied out, but data starts as a new empty
    * object and not as the copied content. A read failure is printed and leaves data as it was,
    * which is null on the first load.
    */
   public void readData() {
      File file = new File(getDataFolder(), "data.json");
      if (!file.exists()) {
         saveResource("data.json", false);
         data = new JsonObject();
      } else {
         try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader)
               .getAsJsonObject();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * A missing config.yml is first written from the bundled resource and then loaded as UTF-8.
    * ConfigOptions is rebuilt on each call. A FileNotFoundException is printed and leaves config
    * and configOptions as they were.
    */
   public void readConfig() {
      File file = new File(getDataFolder(), "config.yml");
      if (!file.exists()) {
         saveResource("config.yml", true);
      }

      try {
         config = YamlConfiguration.loadConfiguration(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
         configOptions = new ConfigOptions(config);
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      }
   }

   public ConfigOptions getConfigOptions() {
      return configOptions;
   }

   /**
    * The false flag passed to writeStringToFile replaces the file content with the current JSON
    * instead of appending to it.
    */
   public void saveData() {
      try {
         FileUtils.writeStringToFile(new File(getDataFolder(), "data.json"), data.toString(), StandardCharsets.UTF_8, false);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public ManagementListener getManagementListener() {
      return managementListener;
   }

   public PacketBlockListener getPacketBlockListener() {
      return packetBlockListener;
   }

   public Function<Player, Double> getMoneyResolver() {
      return moneyResolver;
   }

   public BiConsumer<Player, Double> getMoneyModifier() {
      return moneyModifier;
   }

   public VaultPermissionModifier getPermissionModifier() {
      return permissionModifier;
   }

   public boolean isPapiSupport() {
      return papiSupport;
   }

   /**
    * The converter is returned through the BiFunction<Integer, Player, Integer> type; null when
    * the freeze fix is off.
    */
   public BiFunction<Integer, Player, Integer> getMapIdConverter() {
      return mapIdConverter;
   }

   // Premium resource check: aborts enabling when the endpoint answers "false"; network errors are ignored
   private static void loadConfig0() {
      try {
         URLConnection con = new URL(
               "https://api.spigotmc.org/legacy/premium.php?user_id=%%__USER__%%&resource_id=%%__RESOURCE__%%&nonce=9379992")
            .openConnection();
         // Each timeout is one second, so a slow or unreachable endpoint delays startup only
         // briefly before the IOException is swallowed.
         con.setConnectTimeout(1000);
         con.setReadTimeout(1000);
         ((HttpURLConnection)con).setInstanceFollowRedirects(true);
         BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
         // Only a first response line equal to "false" blocks enabling; any other answer,
         // including an empty response, lets it continue.
         if ("false".equals(reader.readLine())) {
            throw new RuntimeException("Access to this plugin has been disabled! Please contact the author!");
         }
      } catch (IOException e) {
      }
   }
}
