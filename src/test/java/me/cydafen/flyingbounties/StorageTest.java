/*
 * Restarts the plugin on the same data folder and checks that saved bounties come back, once with
 * the default YAML storage and once with MySQL. After the restart, the menu must list the loaded
 * bounties and remove must act on them and refund them.
 */
package me.cydafen.flyingbounties;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Bounties survive a restart of the plugin, in either storage. */
class StorageTest {
    @TempDir
    File dir;

    @Test
    void yamlKeepsMoneyAndItemBountiesAcrossRestart() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // The words after the amount give the diamonds a custom name, which must survive the
            // restart and return on the refunded stack.
            server.run("join Alice", "join Bob", "money Alice 500", "hand Alice DIAMOND 2 Lucky Gem", "Alice /playerbounty create Bob 100",
                    "= [Alice] > You created a bounty on Bob for 100.00$",
                    "Alice /playerbounty create Bob item", "= [Alice] > You created a bounty on Bob. Reward: Lucky Gem");
            server.close();
            server.start();
            // The bare command opens the same paged menu as the menu subcommand.
            server.run("join Alice", "Alice /playerbounty", "= [Alice] sees 'Bounties [1/1]'",
                    "=   0: PLAYER_HEAD x1 'Bounty #1' | Issuer: Alice | Target: Bob | Price: 100$",
                    "=   1: PLAYER_HEAD x1 'Bounty #2' | Issuer: Alice | Target: Bob | Reward: Lucky Gem",
                    "Alice /playerbounty remove 2", "= [Alice] > Removed bounty #2 on Bob.", "look Alice", "= [Alice] hand DIAMOND x2 'Lucky Gem'");
        }
    }

    /** Needs the database that .ci/run sets up; fails when it cannot be reached. */
    @Test
    void mysqlKeepsBountiesAcrossRestart() throws Exception {
        try (TestServer server = new TestServer(dir, "config.yml", "storage-type: mysql\ndatabase: {host: localhost,"
                + " database: flyingbounties, username: flyingbounties, password: flyingbounties, table-prefix: test_}\n")) {
            server.run("join Alice", "join Bob", "money Alice 500", "Alice /playerbounty create Bob 100",
                    "= [Alice] > You created a bounty on Bob for 100.00$");
            server.close();
            server.start();
            // Rows left in the database from earlier runs can shift ids, so the id is taken from
            // the menu line that run returns instead of being assumed to be 1.
            String line = server.run("join Alice", "Alice /playerbounty menu", "= | Issuer: Alice | Target: Bob | Price: 100$");
            String id = line.replaceAll(".*'Bounty #(\\d+)'.*", "$1");
            // The stand-in's economy starts empty again after the restart.
            server.run("Alice /playerbounty remove " + id, "= [Alice] > Removed bounty #" + id, "look Alice", "= [Alice] balance 100.00$");
        }
    }
}
