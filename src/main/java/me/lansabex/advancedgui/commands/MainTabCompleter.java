package me.lansabex.advancedgui.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.lansabex.advancedgui.manager.GuiWallManager;
import me.lansabex.advancedgui.manager.LayoutManager;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Completes /advancedgui with what CommandHandler accepts from the sender, keeping only entries
 * that start with the typed argument.
 */
public class MainTabCompleter implements TabCompleter {

   private static final List<String> SUBCOMMANDS = Arrays.asList(
      "help", "item", "place", "sync", "sync-stop", "pull", "reframe", "break", "delete", "reload", "list", "layouts");
   private static final List<String> PLAYER_ONLY = Arrays.asList("place", "reframe", "break");

   @Override
   public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
      List<String> options = new ArrayList<>();
      String subcommand = args[0].toLowerCase();
      if (args.length == 1) {
         SUBCOMMANDS.stream().filter(name -> this.mayUse(sender, name)).forEach(options::add);
      } else if (this.mayUse(sender, subcommand)) {
         if (args.length == 2 && (subcommand.equals("place") || subcommand.equals("item"))) {
            LayoutManager.getInstance().getLayouts().forEach(layout -> options.add(layout.getName()));
         } else if (args.length == 3 && subcommand.equals("item")) {
            Bukkit.getOnlinePlayers().forEach(player -> options.add(player.getName()));
         } else if (args.length == 2 && subcommand.equals("delete")) {
            GuiWallManager.getInstance().getActiveInstances().forEach(instance -> options.add(String.valueOf(instance.getId())));
         } else if (subcommand.equals("place") && (args.length == 3 || args.length == 4 && args[2].matches("[0-9]+"))) {
            options.add("-invisible");
         } else if (args.length == 2 && subcommand.equals("reload")) {
            options.add("-resources");
         } else if (args.length == 2 && subcommand.equals("sync")) {
            options.add("-manual");
         }
      }

      String typed = args[args.length - 1].toLowerCase();
      options.removeIf(option -> !option.toLowerCase().startsWith(typed));
      return options;
   }

   /**
    * Mirrors CommandHandler: help is open to all, item needs ag.item, the rest ag.manage, and
    * place, reframe and break a player.
    */
   private boolean mayUse(CommandSender sender, String subcommand) {
      if (subcommand.equals("help")) {
         return true;
      } else if (subcommand.equals("item")) {
         return sender.hasPermission("ag.item");
      }
      return SUBCOMMANDS.contains(subcommand) && sender.hasPermission("ag.manage")
         && (sender instanceof Player || !PLAYER_ONLY.contains(subcommand));
   }
}
