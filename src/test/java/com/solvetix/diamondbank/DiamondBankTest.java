/*
 * Each test sends Console.run the same text lines a console user would type, then compares what
 * was printed to standard output. run captures System.out while it works. It starts a server on
 * the first call and forgets it after "stop", so a later run starts a new server over the same
 * folder and must read back what was saved. Tests that write config.yml themselves do so before
 * their first run.
 */
package com.solvetix.diamondbank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Console;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each test drives the stand-in server through the console example's lines.
class DiamondBankTest {
  /**
   * JUnit gives each test a fresh folder, so no files carry over between tests.
   */
  @TempDir File dir;
  Server server;

  // Starts the server when it is not running; "stop" stops it. Returns the printed lines.
  List<String> run(String... lines) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      if (server == null) { server = Console.start(dir); }
      for (String line : lines) {
        Console.run(server, line);
        if (line.equals("stop")) { server = null; }
      }
    } finally {
      // Restored in finally, so a failing line does not leave later output captured.
      System.setOut(out);
    }
    // The -1 limit keeps the empty string after the last newline, so the list has one more entry
    // than lines printed.
    return Arrays.asList(printed.toString().split("\n", -1));
  }

  Path data(String name) { return dir.toPath().resolve("plugins/DiamondBank/" + name); }

  @Test
  void startInstallsFilesUpgradesConfigAndFallsBackToEnglish() throws Exception {
    Files.createDirectories(data(""));
    Files.writeString(data("config.yml"), "locale: xx_yy\n");
    // A bare /bank falls through to help. Its English header shows that the unknown locale xx_yy
    // fell back to en_us.
    assertEquals("DiamondBank commands:", run("bank", "stop").get(0));
    assertTrue(Files.exists(data("en_us.json")));
    String config = Files.readString(data("config.yml"));
    assertTrue(config.contains("configVersion: 2") && config.contains("fake_accounts: false"), config);
  }

  @Test
  void tabCompletion() throws Exception {
    List<String> out = run("join Steve", "tab Steve /bank de", "tab Steve /bank pay Steve ", "tab Steve /bank a", "tab console bank ba");
    // Each tab line prints completions joined by spaces. The empty third entry is /bank a from a
    // player who is not an operator, where add is the only match.
    assertEquals(List.of("deposit", "<amount>", ""), out.subList(0, 3));
    assertTrue(out.get(3).contains("balance") && out.get(3).contains("baltop"), out.get(3));
  }

  @Test
  void placeholders() throws Exception {
    List<String> out = run("join Steve", "give Steve diamond_block 1", "give Steve diamond 2",
        "placeholder Steve diamondbank_balance", "placeholder Steve diamondbank_in_bank", "placeholder Steve diamondbank_on_hand");
    // One block counts 9, plus 2 loose, so 11 is carried and the bank holds 0.
    assertEquals(List.of("11", "0", "11"), out.subList(0, 3));
  }

  @Test
  void deposit() throws Exception {
    List<String> out = run("join Steve", "give Steve diamond_block 1", "as Steve /bank deposit 5", "placeholder Steve diamondbank_on_hand",
        "as Steve /bank deposit 5", "as Steve /bank deposit 1.5", "as Steve /bank deposit all", "placeholder Steve diamondbank_in_bank");
    // The first deposit of 5 breaks the block and leaves 4 loose as change. deposit all then banks
    // those 4, for 9.
    assertEquals(List.of("[Steve] Deposited 5 diamonds. Your bank balance is 5 diamonds.", "4",
        "[Steve] You carry only 4 diamonds.", "[Steve] 1.5 is not a valid amount.",
        "[Steve] Deposited 4 diamonds. Your bank balance is 9 diamonds.", "9"), out.subList(0, 6));
  }

  @Test
  void withdrawKeepsWhatDoesNotFit() throws Exception {
    // 35 slots of blocks leave room for 64 diamonds
    List<String> out = run("join Steve", "give Steve diamond_block 2240", "bank add Steve 100", "as Steve /bank withdraw 101",
        "as Steve /bank withdraw 100", "placeholder Steve diamondbank_in_bank");
    // Entry 0 is the console's add message, so the list starts at 1. The 100 requested exceeds the
    // room for 64, leaving 36 in the bank.
    assertEquals(List.of("[Steve] You have only 100 diamonds in the bank.",
        "[Steve] Withdrew 64 diamonds. Your bank balance is 36 diamonds.", "36"), out.subList(1, 4));
  }

  @Test
  void transferAndAddToOfflinePlayer() throws Exception {
    List<String> out = run("join Alex", "give Alex diamond 2", "quit Alex", "join Steve", "bank add Steve 10", "as Steve /bank transfer Alex 11",
        "as Steve /bank transfer Alex 4", "bank add Alex 1", "join Alex", "placeholder Alex diamondbank_in_bank",
        "placeholder Alex diamondbank_on_hand", "placeholder Steve diamondbank_in_bank");
    // Alex is offline when credited, yet after joining again shows 5 in the bank and the 2
    // diamonds saved with his inventory. Steve keeps 10 - 4 = 6.
    assertEquals(List.of("[Steve] You have only 10 diamonds in the bank.", "[Steve] Transferred 4 diamonds to Alex.",
        "Added 1 diamond to Alex. Their bank balance is 5 diamonds.", "5", "2", "6"), out.subList(1, 7));
  }

  @Test
  void pay() throws Exception {
    List<String> out = run("join Alex", "join Steve", "give Steve diamond 3", "as Steve /bank pay Alex 4", "as Steve /bank pay Alex 2",
        "placeholder Alex diamondbank_in_bank", "placeholder Steve diamondbank_on_hand");
    // Paying 4 while carrying 3 fails with nothing moved. Paying 2 leaves Steve 1 carried.
    assertEquals(List.of("[Steve] You carry only 3 diamonds.", "[Steve] Paid 2 diamonds to Alex.", "2", "1"), out.subList(0, 4));
  }

  @Test
  void fakeAccountSurvivesRestart() throws Exception {
    Files.createDirectories(data(""));
    Files.writeString(data("config.yml"), "fake_accounts: true\n");
    // The balance is read after a restart over the same folder, so the account has to come from
    // disk.
    run("bank add Nobody 7", "stop");
    assertEquals("Nobody: 7 diamonds in the bank, 0 diamonds carried, 7 diamonds in total.", run("bank balance Nobody").get(0));
  }

  @Test
  void addRemoveSetAndTheirErrors() throws Exception {
    List<String> out = run("join Steve", "as Steve /bank add Steve 5", "bank add Nobody 5", "bank add Steve 0", "bank add Steve 3",
        "bank remove Steve 5", "bank set Steve 1000001", "bank set Steve 0", "bank deposit 1");
    // In order: a player who is not an operator lacks add, a never-seen name is refused, 0 is
    // refused for add, 3 minus 5 would go negative, 1000001 passes the maximum, set accepts 0, and
    // deposit is refused from the console.
    assertEquals(List.of("[Steve] You may not do that.", "Nobody has never played here.", "0 is not a valid amount.",
        "Added 3 diamonds to Steve. Their bank balance is 3 diamonds.", "Steve has only 3 diamonds in the bank.",
        "The bank balance of Steve may not go above 1,000,000 diamonds.", "Set the bank balance of Steve to 0 diamonds.",
        "Only players can do that."), out.subList(0, 8));
  }

  @Test
  void balanceOfAnotherPlayer() throws Exception {
    List<String> out = run("join Alex", "give Alex diamond 2", "quit Alex", "join Steve", "as Steve /bank balance Alex", "op Steve",
        "as Steve /bank balance Alex");
    // Another player's balance needs an operator. Alex's 2 carried diamonds are read from his
    // saved file while he is offline.
    assertEquals(List.of("[Steve] You may not do that.", "[Steve] Alex: 0 diamonds in the bank, 2 diamonds carried, 2 diamonds in total."),
        out.subList(0, 2));
  }

  @Test
  void baltopOrder() throws Exception {
    List<String> out = run("join Alex", "join Steve", "join Kim", "quit Kim", "bank add Alex 2", "bank add Steve 5", "give Alex diamond 4",
        "bank add Kim 1", "bank baltop");
    // Entries 0 to 2 are the three add messages. Alex ranks first on 2 banked plus 4 carried.
    assertEquals(List.of("Largest balances:", "1. Alex: 6 diamonds", "2. Steve: 5 diamonds", "3. Kim: 1 diamond"), out.subList(3, 7));
  }

  @Test
  void helpForPlayerWhoIsNotAnOperator() throws Exception {
    List<String> out = run("join Steve", "as Steve /bank help");
    // Nine entries are eight printed lines plus the trailing empty string.
    assertEquals(9, out.size());
    assertTrue(out.contains("[Steve] /bank deposit <amount|all> - put diamonds you carry into the bank"));
    assertFalse(out.toString().contains("/bank add") || out.toString().contains("reload"));
  }

  @Test
  void reloadPicksUpLocale() throws Exception {
    run("join Steve");
    Files.writeString(data("de_de.json"), "{\"version\": \"11\", \"language.code\": \"de_de\", \"currency\": \"Diamant\", "
        + "\"message.reloaded\": \"Neu geladen.\", \"command.reload\": \"neuladen\", \"command.pay\": \"zahlen\", \"parameter.amount\": \"Menge\"}");
    // Relies on the running server's config.yml holding "locale: en_us", so the replace can switch
    // it to de_de.
    Files.writeString(data("config.yml"), Files.readString(data("config.yml")).replace("locale: en_us", "locale: de_de"));
    // After the reload, messages, the command name and the parameter hint all come from
    // de_de.json.
    assertEquals(List.of("Neu geladen.", "neuladen", "<Menge>"),
        run("diamondbank reload", "tab console diamondbank neu", "tab Steve /bank zahlen Steve ").subList(0, 3));
  }
}
