/*
 * Drives the plugin through StandIn console lines and checks the printed output. It covers the
 * world GUI's slot layout, the disabled world shown only to operators, the fallback to a direct
 * teleport when the GUI is off, and how clicks on filler, close and world slots are handled.
 */
package dev.rtp.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The world GUI that /rtp opens and the clicks in it. */
class GuiTest {

    @TempDir
    Path folder;

    @Test
    void guiShowsPermittedWorldsCentredAndDisabledOnesToAdmins() throws Exception {
        StandIn rtp = StandIn.start(folder, Map.of());
        String player = rtp.run("join Steve", "as Steve /rtp");
        // In a 27-slot inventory, with the close button in slot 26, slots 12 to 14 are the middle
        // three of the second row.
        assertTrue(player.contains("slot 12: GRASS_BLOCK \"Overworld\" | Cooldown: Ready! | Daily uses: 0/3"), player);
        assertTrue(player.contains("Search radius: 1000 — 10000"), player);
        assertTrue(player.contains("slot 13: NETHERRACK \"Nether\""), player);
        assertTrue(player.contains("slot 26: BARRIER \"Close\""), player);
        // As a non-operator, Steve is not shown the disabled End at all.
        assertFalse(player.contains("The End"), player);
        // The same player reopens the GUI after being made an operator and now sees the End as a
        // red pane.
        String admin = rtp.run("op Steve", "as Steve /rtp");
        assertTrue(admin.contains("slot 14: RED_STAINED_GLASS_PANE \"The End (Disabled)\""), admin);
    }

    @Test
    void withoutGuiRtpTeleportsInTheOwnWorld() throws Exception {
        StandIn rtp = StandIn.start(folder, Map.of("gui.enabled", false));
        // TELEPORT_WAIT gives time for the search and the countdown, so the teleport line is
        // printed.
        String out = rtp.run("join Steve", "as Steve /rtp", StandIn.TELEPORT_WAIT);
        assertFalse(out.contains("opened inventory"), out);
        assertTrue(out.contains("teleported to world ("), out);
    }

    @Test
    void clicksTeleportCloseOrDoNothing() throws Exception {
        StandIn rtp = StandIn.start(folder, Map.of());
        rtp.run("join Steve", "as Steve /rtp");
        // Slot 0 is filler: the click is cancelled, but the inventory stays open.
        String filler = rtp.run("click Steve 0");
        assertTrue(filler.contains("click on slot 0 cancelled"), filler);
        assertFalse(filler.contains("closed inventory"), filler);

        String close = rtp.run("click Steve 26");
        assertTrue(close.contains("closed inventory"), close);

        // /rtp reopens the GUI because the close click shut it. Slot 13 holds the Nether, so the
        // teleport goes to world_nether.
        String world = rtp.run("as Steve /rtp", "click Steve 13", StandIn.TELEPORT_WAIT);
        assertTrue(world.contains("closed inventory"), world);
        assertTrue(world.contains("teleported to world_nether ("), world);
    }
}
