/*
 * Rewrites server tab completions for the bank commands, with the offered words taken from the
 * configured locale's translations. The handler chooses a branch by sender type (player, console
 * or remote console, or any other sender) and by the text typed so far. That branch fills a map
 * from candidate word to its permission and a flag marking it as a parameter placeholder.
 * buildCompletions then keeps the candidates that fit the buffer and that the sender may use. The
 * event's completions are replaced only when some branch set a base command.
 */
package com.solvetix.diamondbank.listeners;

import com.solvetix.diamondbank.DiamondBank;
import com.solvetix.diamondbank.config.Config;
import com.solvetix.diamondbank.storage.LocaleStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.RemoteConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.server.TabCompleteEvent;

public class CommandListener implements Listener {

  @EventHandler(priority = EventPriority.NORMAL)
  public void onTabComplete(TabCompleteEvent event) {

    // A completion cancelled by an earlier listener is left alone.
    if (event.isCancelled()) { return; }
    String buffer = event.getBuffer();
    // Only buffers with a space after a known command get past this check. "/pay " or "deposit "
    // also pass, but no branch below matches them, so the server's completions are kept.
    if (!buffer.startsWith("/bank ") && !buffer.startsWith("bank ") &&
        !buffer.startsWith("/pay ") && !buffer.startsWith("pay ") &&
        !buffer.startsWith("/deposit ") && !buffer.startsWith("deposit ") &&
        !buffer.startsWith("/withdraw ") && !buffer.startsWith("withdraw ") &&
        !buffer.startsWith("/balance ") && !buffer.startsWith("balance ") &&
        !buffer.startsWith("/" + DiamondBank.prefix + " ") && !buffer.startsWith(DiamondBank.prefix + " ")) { return; }

    // Each map value is a two-element list: [permission node, "true" or "false"]. The flag is
    // parsed in buildCompletions.
    CommandSender sender = event.getSender();
    // map each matching sub-command to its permission and whether it is a parameter argument
    // <subcommand, List<Permission, is a parameterize argument>>
    Map<String, List<String>> map = new HashMap<>();
    // the base command to apply subcommands to
    String cmd = "";
    // player sender
    if (sender instanceof Player) {
      // Order matters here. The "name + space" patterns come before the bare "subcommand + space"
      // ones, and the generic startsWith("/bank ") check comes last because it would match every
      // buffer. Each matches() must match the whole buffer. For example, with the pay translation
      // "pay", "/bank pay Steve " lands here and offers the amount placeholder.
      if (buffer.matches("/bank " + LocaleStorage.translate("command.pay", Config.locale) + " [a-zA-Z0-9_]+ ")) {
        cmd = buffer;
        // Marked "true", so buildCompletions compares against cmd alone. cmd equals the buffer, so
        // the placeholder passes the text check and only the permission decides.
        map.put("<" + LocaleStorage.translate("parameter.amount", Config.locale) + ">", Arrays.asList(DiamondBank.prefix + ".pay", "true"));

      } else if (buffer.matches("/bank " + LocaleStorage.translate("command.transfer", Config.locale) + " [a-zA-Z0-9_]+ ")) {
        cmd = buffer;
        map.put("<" + LocaleStorage.translate("parameter.amount", Config.locale) + ">", Arrays.asList(DiamondBank.prefix + ".transfer", "true"));

      } else if (buffer.matches("/bank " + LocaleStorage.translate("command.add", Config.locale) + " [a-zA-Z0-9_]+ ")) {
        cmd = buffer;
        map.put("<" + LocaleStorage.translate("parameter.amount", Config.locale) + ">", Arrays.asList(DiamondBank.prefix + ".add", "true"));

      } else if (buffer.matches("/bank " + LocaleStorage.translate("command.remove", Config.locale) + " [a-zA-Z0-9_]+ ")) {
        cmd = buffer;
        map.put("<" + LocaleStorage.translate("parameter.amount", Config.locale) + ">", Arrays.asList(DiamondBank.prefix + ".remove", "true"));

      } else if (buffer.matches("/bank " + LocaleStorage.translate("command.set", Config.locale) + " [a-zA-Z0-9_]+ ")) {
        cmd = buffer;
        map.put("<" + LocaleStorage.translate("parameter.amount", Config.locale) + ">", Arrays.asList(DiamondBank.prefix + ".set", "true"));

      } else if (buffer.matches("/bank " + LocaleStorage.translate("command.deposit", Config.locale) + " ")) {
        cmd = buffer;
        map.put(LocaleStorage.translate("parameter.all", Config.locale), Arrays.asList(DiamondBank.prefix + ".deposit", "true"));
        map.put("<" + LocaleStorage.translate("parameter.amount", Config.locale) + ">", Arrays.asList(DiamondBank.prefix + ".deposit", "true"));

      } else if (buffer.matches("/bank " + LocaleStorage.translate("command.withdraw", Config.locale) + " ")) {
        cmd = buffer;
        map.put(LocaleStorage.translate("parameter.all", Config.locale), Arrays.asList(DiamondBank.prefix + ".withdraw", "true"));
        map.put("<" + LocaleStorage.translate("parameter.amount", Config.locale) + ">", Arrays.asList(DiamondBank.prefix + ".withdraw", "true"));

      } else if (buffer.matches("/bank " + LocaleStorage.translate("command.balance", Config.locale) + " ") && sender.hasPermission(DiamondBank.prefix + ".balance.others")) {
        cmd = buffer;

        // Online names are unique, so each becomes its own key. The "false" flag makes compare
        // equal buffer + name, which always contains the buffer, so every online player is listed.
        for (Player p : DiamondBank.plugin.getServer().getOnlinePlayers()) {
          map.put(p.getName(), Arrays.asList(DiamondBank.prefix + ".balance", "false"));
        }
      } else if (buffer.matches("/bank " + LocaleStorage.translate("command.pay", Config.locale) + " ")) {
        cmd = buffer;

        for (Player p : DiamondBank.plugin.getServer().getOnlinePlayers()) {
          map.put(p.getName(), Arrays.asList(DiamondBank.prefix + ".pay", "false"));
        }
      } else if (buffer.matches("/bank " + LocaleStorage.translate("command.transfer", Config.locale) + " ")) {
        cmd = buffer;

        for (Player p : DiamondBank.plugin.getServer().getOnlinePlayers()) {
          map.put(p.getName(), Arrays.asList(DiamondBank.prefix + ".transfer", "false"));
        }
      } else if (buffer.matches("/bank " + LocaleStorage.translate("command.add", Config.locale) + " ")) {
        cmd = buffer;

        for (Player p : DiamondBank.plugin.getServer().getOnlinePlayers()) {
          map.put(p.getName(), Arrays.asList(DiamondBank.prefix + ".add", "false"));
        }
      } else if (buffer.matches("/bank " + LocaleStorage.translate("command.remove", Config.locale) + " ")) {
        cmd = buffer;

        for (Player p : DiamondBank.plugin.getServer().getOnlinePlayers()) {
          map.put(p.getName(), Arrays.asList(DiamondBank.prefix + ".remove", "false"));
        }
      } else if (buffer.matches("/bank " + LocaleStorage.translate("command.set", Config.locale) + " ")) {
        cmd = buffer;

        for (Player p : DiamondBank.plugin.getServer().getOnlinePlayers()) {
          map.put(p.getName(), Arrays.asList(DiamondBank.prefix + ".set", "false"));
        }

      } else if (buffer.startsWith("/bank ")) {
        cmd = "/bank ";
        map.put(LocaleStorage.translate("command.deposit", Config.locale), Arrays.asList(DiamondBank.prefix + ".deposit", "false"));
        map.put(LocaleStorage.translate("command.withdraw", Config.locale), Arrays.asList(DiamondBank.prefix + ".withdraw", "false"));
        map.put(LocaleStorage.translate("command.transfer", Config.locale), Arrays.asList(DiamondBank.prefix + ".transfer", "false"));
        map.put(LocaleStorage.translate("command.pay", Config.locale), Arrays.asList(DiamondBank.prefix + ".pay", "false"));
        map.put(LocaleStorage.translate("command.add", Config.locale), Arrays.asList(DiamondBank.prefix + ".add", "false"));
        map.put(LocaleStorage.translate("command.remove", Config.locale), Arrays.asList(DiamondBank.prefix + ".remove", "false"));
        map.put(LocaleStorage.translate("command.set", Config.locale), Arrays.asList(DiamondBank.prefix + ".set", "false"));
        map.put(LocaleStorage.translate("command.balance", Config.locale), Arrays.asList(DiamondBank.prefix + ".balance", "false"));
        map.put(LocaleStorage.translate("command.baltop", Config.locale), Arrays.asList(DiamondBank.prefix + ".baltop", "false"));
        map.put(LocaleStorage.translate("command.help", Config.locale), Arrays.asList(DiamondBank.prefix + ".help", "false"));
      } else if (buffer.startsWith("/" + DiamondBank.prefix + " ")) {
        cmd = "/" + DiamondBank.prefix + " ";
        map.put(LocaleStorage.translate("command.reload", Config.locale), Arrays.asList(DiamondBank.prefix + ".reload", "false"));
      }

    // otherwise a sender that is neither a player nor a console
    } else if (!(sender instanceof ConsoleCommandSender) && !(sender instanceof RemoteConsoleCommandSender)) {
      if (buffer.matches("bank " + LocaleStorage.translate("command.add", Config.locale) + " [a-zA-Z0-9_]+ ")) {
        cmd = buffer;
        map.put("<" + LocaleStorage.translate("parameter.amount", Config.locale) + ">", Arrays.asList(DiamondBank.prefix + ".add", "true"));

      } else if (buffer.matches("bank " + LocaleStorage.translate("command.remove", Config.locale) + " [a-zA-Z0-9_]+ ")) {
        cmd = buffer;
        map.put("<" + LocaleStorage.translate("parameter.amount", Config.locale) + ">", Arrays.asList(DiamondBank.prefix + ".remove", "true"));

      } else if (buffer.matches("bank " + LocaleStorage.translate("command.set", Config.locale) + " [a-zA-Z0-9_]+ ")) {
        cmd = buffer;
        map.put("<" + LocaleStorage.translate("parameter.amount", Config.locale) + ">", Arrays.asList(DiamondBank.prefix + ".set", "true"));

      } else if (buffer.matches("bank " + LocaleStorage.translate("command.balance", Config.locale) + " ")) {
        cmd = buffer;

        for (Player p : DiamondBank.plugin.getServer().getOnlinePlayers()) {
          map.put(p.getName(), Arrays.asList(DiamondBank.prefix + ".balance", "false"));
        }
      } else if (buffer.matches("bank " + LocaleStorage.translate("command.add", Config.locale) + " ")) {
        cmd = buffer;

        for (Player p : DiamondBank.plugin.getServer().getOnlinePlayers()) {
          map.put(p.getName(), Arrays.asList(DiamondBank.prefix + ".add", "false"));
        }
      } else if (buffer.matches("bank " + LocaleStorage.translate("command.remove", Config.locale) + " ")) {
        cmd = buffer;

        for (Player p : DiamondBank.plugin.getServer().getOnlinePlayers()) {
          map.put(p.getName(), Arrays.asList(DiamondBank.prefix + ".remove", "false"));
        }
      } else if (buffer.matches("bank " + LocaleStorage.translate("command.set", Config.locale) + " ")) {
        cmd = buffer;

        for (Player p : DiamondBank.plugin.getServer().getOnlinePlayers()) {
          map.put(p.getName(), Arrays.asList(DiamondBank.prefix + ".set", "false"));
        }

      } else if (buffer.startsWith("bank ")) {
        cmd = "bank ";
        map.put(LocaleStorage.translate("command.add", Config.locale), Arrays.asList(DiamondBank.prefix + ".add", "false"));
        map.put(LocaleStorage.translate("command.remove", Config.locale), Arrays.asList(DiamondBank.prefix + ".remove", "false"));
        map.put(LocaleStorage.translate("command.set", Config.locale), Arrays.asList(DiamondBank.prefix + ".set", "false"));
        map.put(LocaleStorage.translate("command.balance", Config.locale), Arrays.asList(DiamondBank.prefix + ".balance", "false"));
        map.put(LocaleStorage.translate("command.baltop", Config.locale), Arrays.asList(DiamondBank.prefix + ".baltop", "false"));
      }
    // otherwise ConsoleCommandSender or RemoteConsoleCommandSender
    } else {
      if (buffer.matches("bank " + LocaleStorage.translate("command.add", Config.locale) + " [a-zA-Z0-9_]+ ")) {
        cmd = buffer;
        map.put("<" + LocaleStorage.translate("parameter.amount", Config.locale) + ">", Arrays.asList(DiamondBank.prefix + ".add", "true"));

      } else if (buffer.matches("bank " + LocaleStorage.translate("command.remove", Config.locale) + " [a-zA-Z0-9_]+ ")) {
        cmd = buffer;
        map.put("<" + LocaleStorage.translate("parameter.amount", Config.locale) + ">", Arrays.asList(DiamondBank.prefix + ".remove", "true"));

      } else if (buffer.matches("bank " + LocaleStorage.translate("command.set", Config.locale) + " [a-zA-Z0-9_]+ ")) {
        cmd = buffer;
        map.put("<" + LocaleStorage.translate("parameter.amount", Config.locale) + ">", Arrays.asList(DiamondBank.prefix + ".set", "true"));

      } else if (buffer.matches("bank " + LocaleStorage.translate("command.balance", Config.locale) + " ")) {
        cmd = buffer;

        for (Player p : DiamondBank.plugin.getServer().getOnlinePlayers()) {
          map.put(p.getName(), Arrays.asList(DiamondBank.prefix + ".balance", "false"));
        }
      } else if (buffer.matches("bank " + LocaleStorage.translate("command.add", Config.locale) + " ")) {
        cmd = buffer;

        for (Player p : DiamondBank.plugin.getServer().getOnlinePlayers()) {
          map.put(p.getName(), Arrays.asList(DiamondBank.prefix + ".add", "false"));
        }
      } else if (buffer.matches("bank " + LocaleStorage.translate("command.remove", Config.locale) + " ")) {
        cmd = buffer;

        for (Player p : DiamondBank.plugin.getServer().getOnlinePlayers()) {
          map.put(p.getName(), Arrays.asList(DiamondBank.prefix + ".remove", "false"));
        }
      } else if (buffer.matches("bank " + LocaleStorage.translate("command.set", Config.locale) + " ")) {
        cmd = buffer;

        for (Player p : DiamondBank.plugin.getServer().getOnlinePlayers()) {
          map.put(p.getName(), Arrays.asList(DiamondBank.prefix + ".set", "false"));
        }

      } else if (buffer.startsWith("bank ")) {
        cmd = "bank ";
        // Marked "false" like the branch above, so each name is matched against what is typed.
        map.put(LocaleStorage.translate("command.add", Config.locale), Arrays.asList(DiamondBank.prefix + ".add", "false"));
        map.put(LocaleStorage.translate("command.remove", Config.locale), Arrays.asList(DiamondBank.prefix + ".remove", "false"));
        map.put(LocaleStorage.translate("command.set", Config.locale), Arrays.asList(DiamondBank.prefix + ".set", "false"));
        map.put(LocaleStorage.translate("command.balance", Config.locale), Arrays.asList(DiamondBank.prefix + ".balance", "false"));
        map.put(LocaleStorage.translate("command.baltop", Config.locale), Arrays.asList(DiamondBank.prefix + ".baltop", "false"));
        map.put(LocaleStorage.translate("command.help", Config.locale), Arrays.asList(DiamondBank.prefix + ".help", "false"));
      } else if (buffer.startsWith(DiamondBank.prefix + " ")) {
        cmd = DiamondBank.prefix + " ";
        map.put(LocaleStorage.translate("command.reload", Config.locale), Arrays.asList(DiamondBank.prefix + ".reload", "false"));
      }
    }
    // find matching commands
    List<String> completions = buildCompletions(sender, buffer, cmd, map);
    // Replaces the completions the server prepared, even when the list is empty, once a branch matched.
    if (!cmd.isEmpty()) { event.setCompletions(completions); }
  }


  /**
   * Turns the candidate map into the final list. The list follows HashMap iteration order, not
   * insertion order. An empty map returns an empty list.
   */
  public List<String> buildCompletions(CommandSender sender, String buffer, String cmd, Map<String, List<String>> map) {
    List<String> completions = new ArrayList<>();

    for (String key : map.keySet()) {
      List<String> opts = map.get(key);
      String permission = opts.get(0);
      // Boolean.parseBoolean gives true only for "true", ignoring case. Any other value makes the
      // key part of the compared text.
      boolean parameter = Boolean.parseBoolean(opts.get(1));
      // don't take the key if it's a parameter argument
      String compare = parameter ? cmd : cmd + key;
      // compare always starts with cmd, so contains acts here as a prefix test of the typed text
      // against the full suggestion. For "/bank se", "/bank set" passes and "/bank pay" does not.
      if (compare.contains(buffer)) {
        if (sender instanceof Player) {
          // check if player has permission to use this argument if the permission is assigned
          if (!permission.isEmpty() && !sender.hasPermission(permission) && !sender.isOp()) { continue; }
          completions.add(key);
        }
        else {
          // Non-player senders get every key that passes the text check, with no permission test.
          completions.add(key);
        }
      }
    }
    return completions;
  }
}
