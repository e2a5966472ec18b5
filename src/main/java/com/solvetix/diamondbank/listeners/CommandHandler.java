/*
 * Turns a bank command into one balance change or report. onCommand maps the first argument to an
 * internal subcommand name, matching it case-insensitively against that name's translation in the
 * configured locale. It then checks permission, sender kind and argument count before calling one
 * private handler. Handlers read and write bank balances by UUID through PlayerData and move
 * carried diamonds through Balance. Each handler runs all its checks before its first write, so a
 * rejected command leaves balances and inventories unchanged.
 */
package com.solvetix.diamondbank.listeners;

import com.solvetix.diamondbank.DiamondBank;
import com.solvetix.diamondbank.config.Config;
import com.solvetix.diamondbank.modules.Balance;
import com.solvetix.diamondbank.modules.PlayerData;
import com.solvetix.diamondbank.storage.LocaleStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Runs the /bank subcommands and /diamondbank reload. Subcommand names are matched against their
 * translations, as CommandListener offers them, and every bank balance goes through PlayerData.
 */
public class CommandHandler implements CommandExecutor {
  private static final List<String> subcommands = Arrays.asList("deposit", "withdraw", "transfer", "pay", "add", "remove", "set", "balance", "baltop", "help");
  // these move the sender's own diamonds or bank balance
  private static final List<String> players_only = Arrays.asList("deposit", "withdraw", "transfer", "pay");
  // these take <player> <amount>
  private static final List<String> to_player = Arrays.asList("transfer", "pay", "add", "remove", "set");

  /**
   * Returns true in every case, so Bukkit never shows the usage text from plugin.yml; errors are
   * reported through send instead.
   */
  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    // nothing or an unknown subcommand shows the help
    String sub = "help";
    // Under /diamondbank only reload is recognised, so any other word there, or none, ends in
    // help.
    List<String> names = command.getName().equals(DiamondBank.prefix) ? Arrays.asList("reload") : subcommands;
    for (String name : names) {
      // The loop does not break, so the last matching name wins. A locale that translates
      // command.reload as neuladen makes /diamondbank neuladen select reload.
      if (args.length > 0 && args[0].equalsIgnoreCase(translate("command." + name))) { sub = name; }
    }
    // the console has to name the player whose balance it asks for
    int needed = to_player.contains(sub) ? 3 : sub.equals("deposit") || sub.equals("withdraw") || (sub.equals("balance") && !(sender instanceof Player)) ? 2 : 0;

    // The permission node is diamondbank.<sub>, so an empty or unknown subcommand is checked
    // against diamondbank.help. This check comes first, so a sender lacking the node gets
    // no_permission rather than players_only.
    if (!sender.hasPermission(DiamondBank.prefix + "." + sub)) {
      send(sender, "message.no_permission");
    } else if (players_only.contains(sub) && !(sender instanceof Player)) {
      send(sender, "message.players_only");
    } else if (args.length < needed) {
      // Example: /bank pay Alex has 2 arguments where 3 are needed, so the usage line shows the
      // translated help.pay.
      send(sender, "message.usage", translate("help." + sub));
    } else if (sub.equals("deposit")) {
      deposit((Player) sender, args[1]);
    } else if (sub.equals("withdraw")) {
      withdraw((Player) sender, args[1]);
    } else if (to_player.contains(sub)) {
      change(sender, sub, args[1], args[2]);
    } else if (sub.equals("balance")) {
      balance(sender, (args.length > 1) ? args[1] : null);
    } else if (sub.equals("baltop")) {
      baltop(sender);
    } else if (sub.equals("reload")) {
      DiamondBank.config.reloadConfig();
      send(sender, "message.reloaded");
    } else {
      help(sender);
    }
    return true;
  }

  /**
   * Example with one diamond block and no loose diamonds: carried is 9. Depositing 5 breaks the
   * block, gives back 4 loose diamonds as change and banks 5. The maximum is checked before
   * Balance.take, so nothing leaves the inventory when the limit would be passed.
   */
  private void deposit(Player player, String arg) {
    double carried = Balance.countAll(player);
    // whole is true because only whole diamonds can be taken, so 1.5 is refused and intValue below
    // is exact.
    Double amount = arg.equalsIgnoreCase(translate("parameter.all")) ? Double.valueOf(carried) : parseAmount(player, arg, true, false);
    if (amount == null) { return; }
    if (amount > carried) { send(player, "message.not_enough_carried", format(carried)); return; }
    double balance = PlayerData.readBalance(player.getUniqueId()) + amount;
    if (!belowMaximum(player, player.getName(), balance)) { return; }
    Balance.take(player, amount.intValue());
    PlayerData.writeBalance(player.getUniqueId(), balance);
    send(player, "message.deposited", format(amount), format(balance));
  }

  private void withdraw(Player player, String arg) {
    double balance = PlayerData.readBalance(player.getUniqueId());
    // all means the whole diamonds in the bank, capped at max_withdraw. For example, a balance of
    // 12.5 with a cap of 64 gives 12; add and set accept fractions.
    Double amount = arg.equalsIgnoreCase(translate("parameter.all")) ? Double.valueOf(Math.min(Math.floor(balance), Config.max_withdraw)) : parseAmount(player, arg, true, false);
    if (amount == null) { return; }
    if (amount > balance) { send(player, "message.not_enough_bank", format(balance)); return; }
    if (amount > Config.max_withdraw) { send(player, "message.above_withdraw_maximum", format(Config.max_withdraw)); return; }
    // what does not fit in the inventory stays in the bank
    double withdrawn = amount - Balance.give(player, amount.intValue());
    PlayerData.writeBalance(player.getUniqueId(), balance - withdrawn);
    send(player, "message.withdrawn", format(withdrawn), format(balance - withdrawn));
  }

  // transfer, pay, add, remove and set: change the named player's bank balance
  private void change(CommandSender sender, String sub, String name, String arg) {
    // findPlayer sends its own message before returning null, so amount stays null and no second
    // message follows.
    OfflinePlayer target = findPlayer(sender, name);
    // pay moves diamonds, which are whole; set takes 0
    Double amount = (target != null) ? parseAmount(sender, arg, sub.equals("pay"), sub.equals("set")) : null;
    if (amount == null) { return; }
    double balance = PlayerData.readBalance(target.getUniqueId());
    // transfer, pay and add all add to the balance. Removing 5 from 3 gives -2 and stops at
    // not_enough_account.
    double result = sub.equals("set") ? amount : sub.equals("remove") ? balance - amount : balance + amount;
    if (result < 0) { send(sender, "message.not_enough_account", target.getName(), format(balance)); return; }
    // The maximum is checked only when the balance grows, so remove, or set to a lower value,
    // still works on an account already above it.
    if (result > balance && !belowMaximum(sender, target.getName(), result)) { return; }
    // Only a Player gets here, as onCommand refuses transfer from the console. The sender's own
    // funds are checked after the target's limits and debited before the target is credited.
    if (sub.equals("transfer")) {
      Player player = (Player) sender;
      double own = PlayerData.readBalance(player.getUniqueId());
      if (amount > own) { send(sender, "message.not_enough_bank", format(own)); return; }
      PlayerData.writeBalance(player.getUniqueId(), own - amount);
    } else if (sub.equals("pay")) {
      double carried = Balance.countAll((Player) sender);
      if (amount > carried) { send(sender, "message.not_enough_carried", format(carried)); return; }
      Balance.take((Player) sender, amount.intValue());
    }
    // read again, as the sender may have named themself
    result = PlayerData.readBalance(target.getUniqueId()) + result - balance;
    // The change is applied as a difference. Someone transferring 4 to themself with 10 is debited
    // to 6, then credited 6 + 14 - 10 = 10, so the balance stays 10.
    PlayerData.writeBalance(target.getUniqueId(), result);
    // The key is message.<sub>, given amount, target name and new balance in that order. A pattern
    // may use fewer of them, since String.format ignores extra arguments.
    send(sender, "message." + sub, format(amount), target.getName(), format(result));
  }

  private void balance(CommandSender sender, String name) {
    // Naming any player, oneself included, needs diamondbank.balance.others.
    if (name != null && !sender.hasPermission(DiamondBank.prefix + ".balance.others")) { send(sender, "message.no_permission"); return; }
    // Without a name the sender is a Player, because onCommand asks the console for two arguments
    // on balance.
    OfflinePlayer target = (name != null) ? findPlayer(sender, name) : server().getOfflinePlayer(((Player) sender).getUniqueId());
    if (target == null) { return; }
    double in_bank = PlayerData.readBalance(target.getUniqueId());
    double on_hand = carried(target);
    send(sender, "message.balance", target.getName(), format(in_bank), format(on_hand), format(in_bank + on_hand));
  }

  // The ten largest totals, bank and carried, of every player who has played
  private void baltop(CommandSender sender) {
    List<OfflinePlayer> players = new ArrayList<>(Arrays.asList(server().getOfflinePlayers()));
    Map<OfflinePlayer, Double> totals = new HashMap<>();
    // Totals are computed once before sorting, so the comparator reads no files. For example, a
    // bank of 2 plus 4 carried (total 6) ranks above a bank of 5 with nothing carried.
    for (OfflinePlayer op : players) { totals.put(op, PlayerData.readBalance(op.getUniqueId()) + carried(op)); }
    // Largest first; List.sort is stable, so ties keep the order of getOfflinePlayers.
    players.sort((a, b) -> Double.compare(totals.get(b), totals.get(a)));
    send(sender, "message.baltop");
    for (int i = 0; i < Math.min(10, players.size()); i++) {
      send(sender, "message.baltop_entry", i + 1, players.get(i).getName(), format(totals.get(players.get(i))));
    }
  }

  // One line for each subcommand the sender may use
  private void help(CommandSender sender) {
    send(sender, "message.help");
    List<String> names = new ArrayList<>(subcommands);
    names.add("reload");
    for (String name : names) {
      // The console is not shown deposit, withdraw, transfer and pay, which it cannot run.
      if (sender.hasPermission(DiamondBank.prefix + "." + name) && (sender instanceof Player || !players_only.contains(name))) {
        send(sender, "help." + name);
      }
    }
  }

  // Counted live when online, from the saved file otherwise
  private double carried(OfflinePlayer op) {
    if (op.isOnline()) { return Balance.countAll(op.getPlayer()); }
    // A name-only account with no saved file counts as carrying 0.
    return op.hasPlayedBefore() ? PlayerData.valueOfInventory(op.getUniqueId()) : 0;
  }

  // A name that never joined has only a name-based account, kept when fake_accounts is on
  private OfflinePlayer findPlayer(CommandSender sender, String name) {
    OfflinePlayer op = server().getOfflinePlayer(name);
    // getOfflinePlayer(name) returns an object even for a name never seen. Without fake_accounts
    // such a name is refused.
    if (op.isOnline() || op.hasPlayedBefore() || Config.fake_accounts) { return op; }
    send(sender, "message.unknown_player", name);
    return null;
  }

  // Null, after a message, for anything but a number above 0 (or 0 when zero is allowed)
  private Double parseAmount(CommandSender sender, String arg, boolean whole, boolean zero) {
    try {
      double amount = Double.parseDouble(arg);
      // Examples: with whole set, "1.5" fails because 1.5 % 1 is 0.5. "0" passes only for set.
      // Negatives and NaN fail the comparison, and text such as "ten" throws and reaches the same
      // message.
      if ((amount > 0 || (zero && amount == 0)) && (!whole || amount % 1 == 0)) { return amount; }
    } catch (NumberFormatException ignored) {}
    send(sender, "message.invalid_amount", arg);
    return null;
  }

  private boolean belowMaximum(CommandSender sender, String name, double balance) {
    // A balance equal to the maximum is allowed; with a maximum of 1,000,000, 1000001 is refused.
    if (balance <= Config.max_balance) { return true; }
    send(sender, "message.above_maximum", name, format(Config.max_balance));
    return false;
  }

  private String format(double amount) {
    // Only exactly 1 is singular: "1 diamond", while 0 and 1.5 take the plural name.
    return Config.numberFormat.format(amount) + " " + ((amount == 1) ? Config.currency : Config.currency_plural);
  }

  private String translate(String key) {
    // Config.locale is read on every call, so a reload that changes the locale changes both
    // messages and the subcommand words matched in onCommand.
    return LocaleStorage.translate(key, Config.locale);
  }

  private void send(CommandSender sender, String key, Object... values) {
    sender.sendMessage(String.format(translate(key), values));
  }

  private Server server() {
    return DiamondBank.plugin.getServer();
  }
}
