/*
 * Drives the plugin end to end through TestServer scripts. Each test starts a console server in
 * its own empty folder and feeds it lines such as join, money, hand, kill and player commands. It
 * then waits for the chat, broadcast and inventory lines those commands print. Because each "= "
 * search resumes after the previous match, expected lines must appear in the written order, while
 * "! " fails if matching text was ever printed.
 */
package me.cydafen.flyingbounties;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job through the plugin as the stand-in server enables it. */
class BountyJobsTest {
    /**
     * JUnit gives each test a fresh folder, so config and bounty files never carry over between
     * tests.
     */
    @TempDir
    File dir;

    @Test
    void help() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            server.run("join Alice", "Alice /playerbounty help", "= [Alice] • /playerbounty remove <id> - Remove a bounty");
        }
    }

    @Test
    void commandFailures() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // A line with no player name before the slash runs as the console, which player-only
            // commands refuse. A missing id gives the wrong argument count, and "abc" fails int
            // parsing, which are the two usage failures.
            server.run("join Alice", "/playerbounty help", "= [console] > You must be a player to use this command!",
                    "Alice /playerbounty reload", "= [Alice] > You do not have permission to do that!",
                    "Alice /playerbounty remove", "= [Alice] > Invalid command usage!",
                    "Alice /playerbounty remove abc", "= [Alice] > You have provided an invalid number!");
        }
    }

    @Test
    void reloadAppliesEditsAndKeepsTheOldConfigsWhenOneIsBroken() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            server.write("messages.yml", "Help: ['edited help']\n");
            server.run("join Alice", "op Alice", "Alice /playerbounty reload", "= [Alice] > FlyingBounties has been reloaded!",
                    "Alice /playerbounty help", "= [Alice] edited help");
            // A json storage type fails validation (see RulesTest), so this reload fails even
            // though messages.yml is valid. Help must still read "edited help", showing that the
            // last good configs are all kept.
            server.write("config.yml", "storage-type: json\n");
            server.write("messages.yml", "Help: ['newer help']\n");
            server.run("Alice /playerbounty reload", "= [Alice] > Reload failed.", "Alice /playerbounty help", "= [Alice] edited help");
        }
    }

    @Test
    void createMoneyBounty() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // 500 minus the 100 reward leaves 400; chat prints amounts with two decimals and a
            // dollar sign.
            server.run("join Alice", "join Bob", "money Alice 500", "Alice /playerbounty create Bob 100",
                    "= [Alice] > You created a bounty on Bob for 100.00$", "= [broadcast] > Alice created a bounty on Bob for 100.00$",
                    "look Alice", "= [Alice] balance 400.00$");
        }
    }

    @Test
    void createItemBounty() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // The whole main-hand stack becomes the reward, so the hand reads AIR x0 afterwards.
            server.run("join Alice", "join Bob", "hand Alice DIAMOND 3", "Alice /playerbounty create Bob item",
                    "= [Alice] > You created a bounty on Bob. Reward: DIAMOND x3",
                    "= [broadcast] > Alice created a bounty on Bob! Reward: DIAMOND x3", "look Alice", "= [Alice] hand AIR x0");
        }
    }

    @Test
    void createRefusalsAndTheLimit() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // The refusals are a self target, an unknown name, the 1.00 minimum, more than the
            // 1000 balance, and an empty hand.
            server.run("join Alice", "join Bob", "money Alice 1000",
                    "Alice /playerbounty create Alice 10", "= [Alice] > You cannot create a bounty on yourself!",
                    "Alice /playerbounty create Nobody 10", "= [Alice] > Player Nobody not found!",
                    "Alice /playerbounty create Bob 0.5", "= [Alice] > The minimum bounty is 1.00$.",
                    "Alice /playerbounty create Bob 5000", "= [Alice] > You do not have enough money.",
                    "Alice /playerbounty create Bob item", "= [Alice] > You must hold an item in your main hand.");
            // Three bounties of 10 reach the default limit of 3. The expected text is a prefix, so
            // any rest of the message matches.
            for (int count = 0; count < 3; count++) {
                server.run("Alice /playerbounty create Bob 10", "= [Alice] > You created a bounty");
            }
            // The limit permission raises the cap to 5, so a fourth bounty is accepted.
            server.run("Alice /playerbounty create Bob 10", "= [Alice] > You have reached the active bounty limit: 3.",
                    "perm Alice flyingbounties.limit.5 true", "Alice /playerbounty create Bob 10", "= [Alice] > You created a bounty");
        }
    }

    @Test
    void removeRefundsTheIssuer() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // Ids start at 1 in a fresh folder. Carl is neither issuer nor op, and #7 does not
            // exist. The refund takes Alice from 400 back to 500.
            server.run("join Alice", "join Bob", "join Carl", "money Alice 500", "Alice /playerbounty create Bob 100",
                    "= [Alice] > You created a bounty", "Carl /playerbounty remove 1", "= [Carl] > You do not have permission",
                    "Alice /playerbounty remove 7", "= [Alice] > Bounty #7 was not found.",
                    "Alice /playerbounty remove 1", "= [Alice] > Removed bounty #1 on Bob.", "= [Alice] > The reward was returned to Alice.",
                    "= [broadcast] > Bounty #1 on Bob was removed by Alice.", "look Alice", "= [Alice] balance 500.00$");
        }
    }

    @Test
    void killerCollectsButTheIssuerCannot() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // Bob issued the bounty, so his kill pays nothing. Alice's kill then claims it,
            // leaving Alice at 100 and Bob at 1000 − 100 = 900.
            server.run("join Alice", "join Bob", "join Carl", "money Bob 1000", "Bob /playerbounty create Carl 100",
                    "= [Bob] > You created a bounty", "kill Carl Bob", "= [Bob] > You cannot claim a bounty you created.",
                    "kill Carl Alice", "= [broadcast] > Bounty #1 on Carl was claimed by Alice! Reward: 100.00$.",
                    "look Alice", "look Bob", "= [Alice] balance 100.00$", "= [Bob] balance 900.00$");
        }
    }

    @Test
    void expiredBountyIsRefundedAndAnnounced() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            server.run("join Bob", "join Carl", "money Bob 100", "Bob /playerbounty create Carl 40", "= [Bob] > You created a bounty");
            server.close();
            // Setting the saved expiry to epoch 0 makes the bounty already overdue. The one-second
            // check interval makes the expiry task find it soon after the restart.
            server.write("bounties.yml", server.read("bounties.yml").replaceAll("expires: \\d+", "expires: 0"));
            server.write("config.yml", "expire-check-interval-seconds: 1\n");
            server.start();
            // The stand-in's economy starts empty again after the restart.
            server.run("join Bob", "= [broadcast] > Bounty #1 on Carl expired and was refunded.", "look Bob", "= [Bob] balance 40.00$");
        }
    }

    @Test
    void itemRefundWaitsForTheIssuerToJoin() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // Bob is offline when the admin removes the bounty, so the diamonds are held back
            // until he joins. "wait 1" lets that return run before the hand is checked.
            server.run("join Admin", "op Admin", "join Bob", "join Carl", "hand Bob DIAMOND 3", "Bob /playerbounty create Carl item",
                    "= [Bob] > You created a bounty", "quit Bob", "Admin /playerbounty remove 1",
                    "= [Admin] > Bounty #1 was removed. The reward will be returned when Bob joins.",
                    "join Bob", "wait 1", "look Bob", "= [Bob] hand DIAMOND x3");
        }
    }

    @Test
    void menuPagesThroughBountiesAndCloses() throws Exception {
        // The nine slots hold controls at 6 to 8 and a custom head at 5, which leaves slots 0 to 4
        // for bounties, five per page.
        try (TestServer server = new TestServer(dir, "menu.yml", "menu: {size: 9, controls: {prev: {slot: 6, material: ARROW},"
                + " close: {slot: 7, material: BARRIER}, next: {slot: 8, material: ARROW}},"
                + " custom: {info: {slot: 5, material: PLAYER_HEAD, name: '&6Info', lore: [Hello], skull-owner: Bob}}}")) {
            server.run("join Alice", "op Alice", "join Bob", "money Alice 1000", "hand Alice DIAMOND 2",
                    "Alice /playerbounty create Bob item", "= [Alice] > You created a bounty");
            for (int amount = 1; amount <= 5; amount++) {
                server.run("Alice /playerbounty create Bob " + amount, "= [Alice] > You created a bounty");
            }
            // Six bounties give two pages, with #6 alone on the second. The menu prints prices
            // without decimals, as 1$. Clicking a bounty head at slot 0 must not give Alice the
            // head, which the closing "!" line checks.
            server.run("Alice /playerbounty menu", "= [Alice] sees 'Bounties [1/2]'",
                    "=   0: PLAYER_HEAD x1 'Bounty #1' | Issuer: Alice | Target: Bob | Reward: DIAMOND x2 | Expires: ",
                    "=   1: PLAYER_HEAD x1 'Bounty #2' | Issuer: Alice | Target: Bob | Price: 1$ | Expires: ",
                    "=   5: PLAYER_HEAD x1 'Info' | Hello", "click Alice 0", "click Alice 8", "= [Alice] sees 'Bounties [2/2]'",
                    "=   0: PLAYER_HEAD x1 'Bounty #6'", "click Alice 6", "= [Alice] sees 'Bounties [1/2]'",
                    "click Alice 7", "click Alice 7", "= [Alice] has no inventory open", "look Alice", "! [Alice] holds PLAYER_HEAD");
        }
    }
}
