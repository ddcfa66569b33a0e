/*
 * Exercises /rtpadmin from the console and as a plain player. Reload must pick up a config.yml
 * edited on disk. The cooldown, uses and bypass helpers are told apart by giving "world" a single
 * daily use. Unknown subcommands, offline targets and non-admins are answered with the right
 * messages. Tab completion suggests subcommands, then online players, then world keys, each
 * filtered by the typed prefix.
 */
package dev.rtp.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /rtpadmin: its subcommands, who may use them, and its tab completion. */
class RtpAdminCommandTest {

    @TempDir
    Path folder;

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        StandIn rtp = StandIn.start(folder, Map.of());
        Path config = rtp.dataFile("config.yml").toPath();
        // The saved file's text is edited, so only a reload that re-reads it from disk can make
        // the GUI show "Mainland".
        Files.writeString(config, Files.readString(config).replace("&aOverworld", "&aMainland"));
        String out = rtp.run("/rtpadmin reload");
        assertTrue(out.contains("Configuration reloaded."), out);
        // The console is logged under the sender name CONSOLE.
        assertTrue(out.contains("[ADMIN] CONSOLE -> reload"), out);
        assertTrue(rtp.run("join Steve", "as Steve /rtp").contains("\"Mainland\""));
    }

    @Test
    void helpersClearCooldownsToggleBypassResetUsesAndCount() throws Exception {
        // One daily use lets a refusal for used-up uses be told apart from one for the cooldown.
        StandIn rtp = StandIn.start(folder, Map.of("worlds.world.uses.default-uses", 1));
        rtp.run("join Steve", "as Steve /rtp world", StandIn.TELEPORT_WAIT);
        assertTrue(rtp.run("/rtpadmin stats Steve").contains("Steve has teleported 1 times."));
        assertTrue(rtp.run("/rtpadmin stats").contains("Teleports in total: 1"));

        // Clearing the cooldown leaves the spent daily use, so the next /rtp is refused for uses
        // instead.
        String cleared = rtp.run("/rtpadmin cooldown Steve world", "as Steve /rtp world");
        assertTrue(cleared.contains("[ADMIN] CONSOLE -> cooldown Steve world"), cleared);
        assertTrue(cleared.contains("You have used all of today's teleports"), cleared);
        // With both the cooldown and the uses cleared, the teleport goes through.
        String reset = rtp.run("/rtpadmin uses Steve", "as Steve /rtp world", StandIn.TELEPORT_WAIT);
        assertTrue(reset.contains("teleported to world"), reset);

        // That teleport started a fresh cooldown.
        assertTrue(rtp.run("as Steve /rtp world").contains("You must wait"));
        assertTrue(rtp.run("/rtpadmin bypass Steve").contains("Cooldown bypass for Steve is now on."));
        // Bypass skips the cooldown, and uses are reset again because the last teleport spent the
        // single one. "Searching" shows the attempt began.
        assertTrue(rtp.run("/rtpadmin uses Steve", "as Steve /rtp world").contains("Searching"));
        assertTrue(rtp.run("/rtpadmin bypass Steve").contains("Cooldown bypass for Steve is now off."));
    }

    @Test
    void wrongUseIsAnsweredAndNonAdminsAreRefused() throws Exception {
        StandIn rtp = StandIn.start(folder, Map.of());
        rtp.run("join Steve");
        assertTrue(rtp.run("/rtpadmin foo").contains("Usage: /rtpadmin"));
        assertTrue(rtp.run("/rtpadmin uses Bob").contains("Player Bob is not online."));
        assertTrue(rtp.run("as Steve /rtpadmin reload").contains("You do not have permission"));
        // Steve lacks rtp.admin, so the completion list is empty.
        assertTrue(rtp.run("tab Steve /rtpadmin ").contains("tab: \n"));
        assertTrue(rtp.run("tab console /rtpadmin c").contains("tab: cooldown\n"));
        assertTrue(rtp.run("tab console /rtpadmin cooldown S").contains("tab: Steve\n"));
        // Only world keys starting with "world_" are kept. Plain "world" does not match.
        assertTrue(rtp.run("tab console /rtpadmin cooldown Steve world_").contains("tab: world_nether, world_the_end\n"));
    }
}
