/*
 * Covers the plugin's start-up and shutdown with StandIn. It checks the banner and its LuckPerms
 * hook line, the written config.yml, and that both commands and the click listener respond. It
 * also checks that stopping the server writes stats.yml and uses.yml. A second server started on
 * the same temporary folder is expected to read both files back.
 */
package dev.rtp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Enable, disable and the state kept between starts. */
class LifecycleTest {

    @TempDir
    Path folder;

    @Test
    void enableRegistersEverythingAndStopKeepsStatsAndUses() throws Exception {
        // An empty edit map leaves the shipped config.yml untouched.
        StandIn first = StandIn.start(folder, Map.of());
        String banner = first.run();
        assertTrue(banner.contains("RandomTeleport v1.0.0"), banner);
        assertTrue(banner.contains("LuckPerms: Hooked"), banner);
        assertTrue(first.dataFile("config.yml").isFile());
        // Both commands answer, and the click listener keeps the GUI's items in place.
        assertTrue(first.run("/rtp").contains("Only players can use this command."));
        // "stats" with no player gives the server total, which starts at 0.
        assertTrue(first.run("/rtpadmin stats").contains("Teleports in total: 0"));
        first.run("join Steve", "as Steve /rtp");
        assertTrue(first.run("click Steve 0").contains("click on slot 0 cancelled"));

        // One teleport in "world" is completed before "stop", which shuts the plugin down. The
        // saved files are checked after that.
        first.run("as Steve /rtp world", StandIn.TELEPORT_WAIT, "stop");
        assertTrue(first.dataFile("stats.yml").isFile());
        assertTrue(first.dataFile("uses.yml").isFile());

        // The same folder is reused, so this server finds the files the first one wrote.
        StandIn second = StandIn.start(folder, Map.of());
        second.run("join Steve");
        assertTrue(second.run("/rtpadmin stats Steve").contains("Steve has teleported 1 times."));
        // The daily use count is per world and survives the restart.
        assertEquals(1, second.plugin().getUsesManager().getUsed(second.server.getPlayerExact("Steve"), "world"));
    }

    @Test
    void bannerSaysNotFoundWithoutLuckPerms() throws Exception {
        // The constructor is called directly so that both Vault and LuckPerms can be switched off.
        String banner = new StandIn(folder, "vault: false\nluckperms: false\n", Map.of()).run();
        assertTrue(banner.contains("LuckPerms: Not found"), banner);
    }
}
