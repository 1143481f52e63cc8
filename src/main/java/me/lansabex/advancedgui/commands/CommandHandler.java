/*
 * Executes every /advancedgui subcommand by matching the first argument case-insensitively. Two
 * helpers check permissions and block console senders; both send their own error message and
 * return true when the caller should stop. Work is handed to the layout, wall, item and resource
 * managers, or to the management listener, which finishes placing, reframing and breaking when the
 * player next right-clicks an item frame. Reload splits its work between an async task and a
 * main-thread task, with an instance flag blocking overlapping reloads. Every path returns true,
 * so Bukkit never shows the command's usage text.
 */
package me.lansabex.advancedgui.commands;

import java.util.List;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.manager.GuiItemManager;
import me.lansabex.advancedgui.manager.GuiWallManager;
import me.lansabex.advancedgui.manager.LayoutManager;
import me.lansabex.advancedgui.manager.ResourceManager;
import me.lansabex.advancedgui.utils.GuiLocation;
import me.lansabex.advancedgui.utils.GuiSize;
import me.lansabex.advancedgui.utils.GuiWallInstance;
import me.lansabex.advancedgui.utils.Layout;
import me.lansabex.advancedgui.utils.PlacementOptions;
import me.lansabex.advancedgui.utils.SyncConnection;
import me.lansabex.advancedgui.utils.VersionMediator;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CommandHandler implements CommandExecutor {

   /**
    * Radius passed to PlacementOptions when no number follows the layout name in /ag place.
    */
   public static final int DEFAULT_ACTIVATION_RADIUS = 25;
   /**
    * Set when a reload starts and cleared only by the final main-thread task, so a second reload
    * is refused in between. If the async step throws, the flag stays true and reloads remain
    * blocked until restart.
    */
   private boolean ongoingReload = false;

   public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
      // With no arguments, an info banner is shown to any sender without a permission check.
      if (args.length == 0) {
         sender.sendMessage("§8§l§m-=====§r §b§lAdvancedGUI §8§l§m=====-§r ");
         sender.sendMessage("  §bDev §8• §7Kestrel");
         sender.sendMessage("  §bStatus §8• §a§oStable");
         sender.sendMessage("  §bWeb-Editor §8• §a§ohttps://web-editor.example/");
         sender.sendMessage("  §bVersion §8• §7" + AdvancedGUI.getInstance().getDescription().getVersion());
         sender.sendMessage("  §bLicense §8• §7Private");
         sender.sendMessage("§8§l§m-=========================-§r ");
      } else if (args[0].equalsIgnoreCase("help")) {
         sender.sendMessage("§8");
         sender.sendMessage("§b§lAdvancedGUI §7Command-Help");
         sender.sendMessage("§b/ag place [Layout-Name] (Interaction radius) (-invisible)");
         sender.sendMessage("§8» §7Place a GUI with the given layout");
         sender.sendMessage("§b/ag reframe");
         sender.sendMessage("§8» §7Refreshes all map-items in a GUI (fix when item-frames are empty)");
         sender.sendMessage("§b/ag break");
         sender.sendMessage("§8» §7Remove a GUI");
         sender.sendMessage("§b/ag delete [ID]");
         sender.sendMessage("§8» §7Remove a GUI by ID");
         sender.sendMessage("§b/ag item [Layout-Name] (Player) (Slot)");
         sender.sendMessage("§8» §7Get GUI-Item for a given layout (or give it to a player)");
         sender.sendMessage("§b/ag reload (-resources)");
         sender.sendMessage("§8» §7Reload configuration & layouts");
         sender.sendMessage("§b/ag list");
         sender.sendMessage("§8» §7List all active GUIs");
         sender.sendMessage("§b/ag layouts");
         sender.sendMessage("§8» §7List all available layouts");
         sender.sendMessage("§b/ag sync (-manual) [Key] [IP]");
         sender.sendMessage("§8» §7Enable live-sync mode. (Used by the web editor)");
         sender.sendMessage("§b/ag pull");
         sender.sendMessage("§8» §7Pull changes when live-sync is in manual mode");
         sender.sendMessage("§b/ag sync-stop");
         sender.sendMessage("§8» §7Close sync connection (not necessary)");
         sender.sendMessage("§b/ag");
         sender.sendMessage("§8» §7Plugin info");
      } else if (args[0].equalsIgnoreCase("item")) {
         // The permission is checked before the argument count, so a sender without ag.item never
         // sees the usage text.
         if (this.failsPermission(sender, "ag.item")) {
            return true;
         }

         // Accepts the layout name, then an optional target player, then an optional hotbar slot;
         // any other count prints the usage.
         if (args.length == 2 || args.length == 3 || args.length == 4) {
            Layout layout = LayoutManager.getInstance().getLayout(args[1]);
            if (layout != null) {
               // Items exist only for layouts that fill a single frame; larger layouts are
               // rejected.
               if (layout.getSize().getFrameCount() == 1) {
                  ItemStack stack = GuiItemManager.getInstance().getItemInstance(layout.getName()).createItem();
                  Player player;
                  int slot = -1;
                  if (args.length == 2) {
                     // Without a player argument the item goes to the sender, so the console is
                     // refused here before the cast.
                     if (this.blockConsole(sender)) {
                        return true;
                     }

                     player = (Player)sender;
                  } else {
                     player = Bukkit.getPlayer(args[2]);
                     if (player == null) {
                        sender.sendMessage("§cPlayer not found!");
                        return true;
                     }

                     if (args.length >= 4) {
                        // Only one digit from 1 to 9 is accepted, so 0 and 10 fail. The number is
                        // turned into a 0-based index: "3" becomes slot 2.
                        if (!args[3].matches("[1-9]")) {
                           sender.sendMessage("§cInvalid slot! Use 1-9");
                           return true;
                        }

                        slot = Integer.parseInt(args[3]) - 1;
                     }
                  }

                  // With no slot given, addItem puts the stack in free inventory space; with a
                  // slot, setItem overwrites whatever is in that slot.
                  if (slot == -1) {
                     player.getInventory().addItem(stack);
                  } else {
                     player.getInventory().setItem(slot, stack);
                  }

                  player.updateInventory();
                  sender.sendMessage("§aDone");
               } else {
                  sender.sendMessage("§cYou can only get items for 1x1 layouts!");
               }
            } else {
               sender.sendMessage("§cLayout not found! Check §o/ag layouts");
            }
         } else {
            sender.sendMessage("§cUsage: /ag item [Layout-Name] (Player)");
         }
      } else if (args[0].equalsIgnoreCase("place")) {
         if (this.blockConsole(sender) || this.failsPermission(sender, "ag.manage")) {
            return true;
         }

         if (args.length >= 2) {
            Layout layout = LayoutManager.getInstance().getLayout(args[1]);
            boolean invisible = false;
            int arg = 2;
            int radius = DEFAULT_ACTIVATION_RADIUS;
            // A numeric third argument is the interaction radius. For "/ag place menu 10
            // -invisible", radius becomes 100 and arg moves to 3. Without a number, as in "/ag
            // place menu -invisible", arg stays 2.
            if (args.length > 2 && args[2].matches("[0-9]+")) {
               int maxActivationDistance = Integer.parseInt(args[2]);
               // stored squared
               radius = maxActivationDistance * maxActivationDistance;
               ++arg;
            }

            // The flag is only recognised in the single position right after the layout name or
            // the radius.
            if (args.length > arg && args[arg].equalsIgnoreCase("-invisible")) {
               invisible = true;
            }

            if (layout != null) {
               PlacementOptions placementOptions = new PlacementOptions(layout, invisible, radius);
               // This only arms the placing mode; the layout is placed later when the player
               // right-clicks the top-left frame.
               AdvancedGUI.getInstance().getManagementListener().startPlacing((Player)sender, placementOptions);
               GuiSize dimension = layout.getSize();
               sender.sendMessage(
                  "§aRight-click §7the §atop-left §7item-frame of a §a"
                     + dimension.getWidth()
                     + "x"
                     + dimension.getHeight()
                     + " §7item-frame grid to place the layout §a"
                     + layout.getName()
                     + "§7."
               );
            } else {
               sender.sendMessage("§cLayout not found! Check §o/ag layouts");
            }
         } else {
            sender.sendMessage("§cUsage: /ag place [Layout-Name] (Interaction radius) (-invisible)");
         }
      } else if (args[0].equalsIgnoreCase("sync")) {
         if (this.failsPermission(sender, "ag.manage")) {
            return true;
         }

         // Refuses "/ag sync", "/ag sync -manual" and "/ag sync -manual" with no key. "/ag sync
         // KEY" passes with the key in args[1], and "/ag sync -manual KEY" passes with the key in
         // args[2].
         if ((args.length < 2 || args[1].equalsIgnoreCase("-manual"))
               && (args.length < 3 || !args[1].equalsIgnoreCase("-manual"))) {
            sender.sendMessage("§cUsage: /ag sync (-manual) [Key] (IP)");
         } else {
            // An existing connection is closed before the new one replaces it, so only one sync
            // connection is stored at a time.
            SyncConnection conn = LayoutManager.getInstance().getSyncConnection();
            if (conn != null) {
               sender.sendMessage("§6Server already in sync-mode! Closing old sync connection...");
               conn.close();
            }

            boolean manualSync = args[1].equalsIgnoreCase("-manual");
            // The token after the key is looked up as a layout name, and the sync is refused if
            // that layout is not loaded. When no token follows the key, nothing is checked.
            if (args.length > (manualSync ? 3 : 2)) {
               String layoutName = args[(manualSync ? 3 : 2)];
               Layout layout = LayoutManager.getInstance().getLayout(layoutName);
               if (layout == null) {
                  sender.sendMessage(
                     "§cThe layout '"
                        + layoutName
                        + "' you are trying to sync is not loaded. To use live-sync you first need to download the layout-file from the web editor, place it in the plugins `layout/` folder and reload the plugin."
                  );
                  return true;
               }
            }

            // The key is args[1] in normal mode and args[2] in manual mode; the sender is stored
            // so only they can pull later.
            SyncConnection connection = new SyncConnection(args[(manualSync ? 2 : 1)], sender, manualSync);
            LayoutManager.getInstance().setSyncConnection(connection);
            sender.sendMessage("§aServer is now in " + (manualSync ? "manual " : "") + "sync-mode!");
            if (manualSync) {
               sender.sendMessage("§aUse §l/ag pull§a to download synced changes from the web editor.");
            }
         }
      } else if (args[0].equalsIgnoreCase("sync-stop")) {
         if (this.failsPermission(sender, "ag.manage")) {
            return true;
         }

         if (LayoutManager.getInstance().getSyncConnection() != null) {
            LayoutManager.getInstance().shutdownSync();
            sender.sendMessage("§aClosed sync connection. Server is no longer in sync mode.");
         } else {
            sender.sendMessage("§cServer is currently not in sync-mode!");
         }
      } else if (args[0].equalsIgnoreCase("pull")) {
         if (this.failsPermission(sender, "ag.manage")) {
            return true;
         }

         SyncConnection conn = LayoutManager.getInstance().getSyncConnection();
         if (conn != null) {
            // Only the sender stored on the connection may pull. Every other sender, including the
            // console when a player started the sync, is refused.
            if (conn.getCommandSender().equals(sender)) {
               conn.manualSync();
            } else {
               sender.sendMessage("§cYou did not start a live-sync!");
            }
         } else {
            sender.sendMessage("§cServer is currently not in sync-mode!");
         }
      } else if (args[0].equalsIgnoreCase("reframe")) {
         if (this.blockConsole(sender) || this.failsPermission(sender, "ag.manage")) {
            return true;
         }

         AdvancedGUI.getInstance().getManagementListener().startReframing((Player)sender);
         sender.sendMessage("§7Right-click any item-frame of the GUI you want to reframe.");
      } else if (args[0].equalsIgnoreCase("break")) {
         if (this.blockConsole(sender) || this.failsPermission(sender, "ag.manage")) {
            return true;
         }

         AdvancedGUI.getInstance().getManagementListener().startBreaking((Player)sender);
         sender.sendMessage("§7Right-click any item-frame of the GUI you want to remove.");
      } else if (args[0].equalsIgnoreCase("delete")) {
         if (this.failsPermission(sender, "ag.manage")) {
            return true;
         }

         // Only a digit string is accepted as the ID; it must match an active instance listed by
         // /ag list.
         if (args.length == 2 && args[1].matches("[0-9]+")) {
            int deleteId = Integer.parseInt(args[1]);
            GuiWallInstance instance = GuiWallManager.getInstance().getActiveInstance(deleteId);
            if (instance != null) {
               GuiWallManager.getInstance().unregisterInstance(instance, true);
               sender.sendMessage("§aGUI deleted!");
            } else {
               sender.sendMessage("§cGUI with that ID not found! See §o/ag list");
            }
         } else {
            sender.sendMessage("§cUsage: /ag delete [ID]");
         }
      } else if (args[0].equalsIgnoreCase("reload")) {
         if (this.failsPermission(sender, "ag.manage")) {
            return true;
         }

         if (this.ongoingReload) {
            sender.sendMessage("§cThere is already an ongoing reload! (If something crashed you will need to restart the server)");
            return true;
         }

         this.ongoingReload = true;
         sender.sendMessage("§7Reloading...");
         // Sync, walls and items are shut down on the calling thread before any reloading starts.
         // The layouts and config are then read again off the main thread.
         LayoutManager.getInstance().shutdownSync();
         GuiWallManager.getInstance().shutdown();
         GuiItemManager.getInstance().shutdown();
         // "-resources" also clears ResourceManager before reloading, so resources are loaded from
         // scratch.
         if (args.length > 1 && args[1].equalsIgnoreCase("-resources")) {
            ResourceManager.getInstance().clear();
         }

         // Config, version data and layouts are reloaded on an async task. Each layout that fails
         // to load is reported to the sender through the callback.
         Bukkit.getScheduler().runTaskAsynchronously(AdvancedGUI.getInstance(), () -> {
            AdvancedGUI.getInstance().readConfig();
            VersionMediator.reload();
            LayoutManager.getInstance()
                  .reload(name -> sender.sendMessage("§cFailed to load layout: " + name + " §7(see console for details)"));
            // Wall and item setup is scheduled back on the main server thread, where Bukkit world
            // access belongs, and runs only after the layouts have reloaded. Only then is the
            // reload flag cleared.
            Bukkit.getScheduler().runTask(AdvancedGUI.getInstance(), () -> {
               GuiWallManager.getInstance().setup();
               GuiItemManager.getInstance().setup();
               sender.sendMessage("§aDone");
               this.ongoingReload = false;
            });
         });
      } else if (args[0].equalsIgnoreCase("list")) {
         if (this.failsPermission(sender, "ag.manage")) {
            return true;
         }

         List<GuiWallInstance> instances = GuiWallManager.getInstance().getActiveInstances();
         sender.sendMessage("§b§lActive GUIs:");
         instances.forEach(instance -> {
            GuiLocation location = instance.getLocation();
            // Formats the position as X/Y/Z followed by the world name in brackets, with colour
            // codes between the parts.
            String locationText = location.getX() + "§7/§b" + location.getY() + "§7/§b" + location.getZ()
                  + " §7(§b" + location.getWorld().getName() + "§7)";
            sender.sendMessage(
                  "  §8[§7#" + instance.getId() + "§8] §b" + instance.getLayout().getName() + " §7at §b" + locationText);
         });
      } else if (args[0].equalsIgnoreCase("layouts")) {
         if (this.failsPermission(sender, "ag.manage")) {
            return true;
         }

         List<Layout> layouts = LayoutManager.getInstance().getLayouts();
         sender.sendMessage("§b§lAvailable Layouts:");
         layouts.forEach(layout -> {
            GuiSize dimension = layout.getSize();
            sender.sendMessage("  §8- §b" + layout.getName() + " §8| §7Size: §b" + dimension.getWidth() + "x" + dimension.getHeight());
         });
      } else {
         sender.sendMessage("§cUnknown command! See §o/ag help");
      }

      return true;
   }

   /**
    * Returns true when the sender lacks the permission, after telling them which node is missing,
    * so callers can return at once.
    */
   private boolean failsPermission(CommandSender sender, String permission) {
      if (sender.hasPermission(permission)) {
         return false;
      } else {
         sender.sendMessage("§cYou don't have the required permissions: §o" + permission);
         return true;
      }
   }

   /**
    * Returns true for any non-player sender after messaging it, which allows the later (Player)
    * casts in the branches that call it.
    */
   private boolean blockConsole(CommandSender sender) {
      if (sender instanceof Player) {
         return false;
      } else {
         sender.sendMessage("§cThis command can only be used by players!");
         return true;
      }
   }
}
