/*
 * Drives /rtp through StandIn and reads the printed output. One test follows a full teleport:
 * countdown, landing one block above the surface within the 1000 to 10000 radius, title, log line
 * and stats, then the cooldown. Others cover a water-only world that exhausts its attempts, and
 * teleporting another player with rtp.other. Others check that cost is refused before any charge,
 * charged once and lowered for the vip group, that cooldowns come from LuckPerms groups or
 * group.<name> permissions unless bypassed, and that a uses file from an earlier date is ignored.
 * Tab completion is also covered.
 */
package dev.rtp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * /rtp and the checks behind it: cooldowns, daily uses, cost, teleporting others, tab completion
 * and the teleport log line.
 */
class RtpCommandTest {

    @TempDir
    Path folder;

    @Test
    void teleportLandsSafelyWithinRadiusAndStartsTheCooldown() throws Exception {
        StandIn rtp = StandIn.start(folder, Map.of());
        String out = rtp.run("join Steve", "as Steve /rtp world", StandIn.TELEPORT_WAIT);
        assertTrue(out.contains("effect: BLINDNESS"), out);
        // The countdown starts at three seconds.
        assertTrue(out.contains("chat: [RTP] Teleporting in 3..."), out);
        // The landing y of 65 is one above the setup's surface height of 64 for "world". The regex
        // captures x and z.
        Matcher landed = Pattern.compile("teleported to world \\((-?\\d+), 65, (-?\\d+)\\)").matcher(out);
        assertTrue(landed.find(), out);
        for (int i = 1; i <= 2; i++) {
            int offset = Math.abs(Integer.parseInt(landed.group(i)));
            // Each of x and z is checked to be at least 1000 and below 10000 away from 0, matching
            // the radius shown in the GUI.
            assertTrue(offset >= 1000 && offset < 10000, out);
        }
        assertTrue(out.contains("title: Teleported!"), out);
        assertTrue(out.contains("[TELEPORT] Steve -> world"), out);
        assertEquals(1, rtp.plugin().getStatsManager().getTotalTeleports());

        // The default 300-second cooldown reads as 5m 0s, or as 4m 5Xs if a second has passed.
        assertTrue(rtp.run("as Steve /rtp world").matches("(?s).*You must wait (5m 0s|4m 5\\ds).*"));
        assertTrue(rtp.run("as Steve /rtp nowhere").contains("Unknown or disabled world: nowhere"));

        // The log line follows its switch.
        rtp.plugin().getConfig().set("logging.log-teleports", false);
        assertFalse(rtp.run("join Alex", "as Alex /rtp world", StandIn.TELEPORT_WAIT).contains("[TELEPORT]"));
    }

    @Test
    void waterSurfaceEndsInNoSafeLocation() throws Exception {
        // Adding a display name makes ocean a configured world. Its setup surface is WATER, so
        // every try lands on water.
        StandIn rtp = StandIn.start(folder, Map.of("worlds.ocean.display-name", "Ocean"));
        String out = rtp.run("join Steve", "as Steve /rtp ocean", "wait 25");
        assertTrue(out.contains("No safe location found after 20 attempts."), out);
        assertFalse(out.contains("teleported to"), out);
    }

    @Test
    void anotherPlayerIsTeleportedAndBothAreTold() throws Exception {
        StandIn rtp = StandIn.start(folder, Map.of());
        rtp.run("join Steve", "join Alex");
        assertTrue(rtp.run("as Alex /rtp world Steve").contains("You do not have permission"));
        rtp.run("op Steve");
        // Bob never joined, so the other-player path stops at the lookup.
        assertTrue(rtp.run("as Steve /rtp world Bob").contains("Player Bob is not online."));
        String out = rtp.run("as Steve /rtp world Alex", StandIn.TELEPORT_WAIT);
        assertTrue(out.contains("[Alex] teleported to world"), out);
        // The initiator and the target each get their own message.
        assertTrue(out.contains("[Steve] chat: [RTP] Randomly teleported Alex."), out);
        assertTrue(out.contains("[Alex] chat: [RTP] You were randomly teleported by Steve."), out);
    }

    @Test
    void costIsCheckedFirstChargedOnceFoundAndLowerForGroups() throws Exception {
        StandIn rtp = StandIn.start(folder, Map.of("cost.enabled", true));
        rtp.run("join Steve", "money Steve 100");
        String poor = rtp.run("as Steve /rtp world", "money Steve");
        // The 500.00 cost exceeds the 100.00 balance, and the unchanged balance shows nothing was
        // withdrawn.
        assertTrue(poor.contains("You need 500.00 to teleport."), poor);
        assertTrue(poor.contains("balance: 100.00"), poor);

        rtp.run("money Steve 1000", "join Alex", "money Alex 1000", "perm Alex group.vip");
        // Steve pays the full 500 (1000 to 500), while Alex's group.vip lowers the cost to 250
        // (1000 to 750).
        String paid = rtp.run("as Steve /rtp world", "as Alex /rtp world", StandIn.TELEPORT_WAIT,
                "money Steve", "money Alex");
        assertTrue(paid.contains("[Steve] chat: [RTP] 500.00 was charged"), paid);
        assertTrue(paid.contains("[Steve] balance: 500.00"), paid);
        assertTrue(paid.contains("[Alex] balance: 750.00"), paid);
        // The economy log prints the raw double, 500.0, not the formatted amount.
        assertTrue(paid.contains("[ECONOMY] CHARGED 500.0 from Steve"), paid);
    }

    @Test
    void cooldownFollowsGroupsThenPermissionsUnlessBypassed() throws Exception {
        StandIn rtp = StandIn.start(folder, Map.of());
        // Steve, Alex and Bob each become vip a different way. Carl bypasses the cooldown and Dave
        // keeps the default.
        rtp.run("join Steve", "group Steve vip",              // LuckPerms primary group
                "join Alex", "group Alex default vip",         // another LuckPerms group
                "join Bob", "perm Bob group.vip",              // group.<name> permission
                "join Carl", "perm Carl rtp.bypass.cooldown",
                "join Dave");
        for (String name : new String[] {"Steve", "Alex", "Bob", "Carl", "Dave"}) {
            rtp.run("as " + name + " /rtp world");
        }
        rtp.run(StandIn.TELEPORT_WAIT);
        for (String name : new String[] {"Steve", "Alex", "Bob"}) {
            String again = rtp.run("as " + name + " /rtp world");
            // The vip cooldown of 120 seconds reads as 2m 0s or 1m 5Xs.
            assertTrue(again.matches("(?s).*You must wait (2m 0s|1m 5\\ds).*"), name + ": " + again);
        }
        assertTrue(rtp.run("as Dave /rtp world").matches("(?s).*You must wait (5m 0s|4m 5\\ds).*"));
        // Carl's bypass lets the search start at once.
        assertTrue(rtp.run("as Carl /rtp world").contains("Searching for a safe location"));
    }

    @Test
    void dailyUsesAreLimitedAndResetOnANewDay() throws Exception {
        // Yesterday's file says Steve used his one teleport; today it no longer counts.
        UUID steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes());
        Path uses = folder.resolve("plugins/RandomTeleport/uses.yml");
        Files.createDirectories(uses.getParent());
        // The file claims one use in "world" on an earlier date, which the plugin must not count
        // today.
        Files.writeString(uses, "date: '2000-01-01'\nplayers:\n  " + steve + ":\n    world: 1\n");
        // A zero cooldown means the second refusal can only come from the one-use daily limit.
        StandIn rtp = StandIn.start(folder, Map.of("worlds.world.uses.default-uses", 1,
                "worlds.world.cooldown.default-seconds", 0));

        assertTrue(rtp.run("join Steve", "as Steve /rtp world", StandIn.TELEPORT_WAIT).contains("teleported to"));
        assertTrue(rtp.run("as Steve /rtp world").contains("You have used all of today's teleports"));
    }

    @Test
    void tabCompletesPermittedWorldsThenPlayers() throws Exception {
        StandIn rtp = StandIn.start(folder, Map.of());
        // Denying the wildcard and granting only the Nether leaves Alex a single usable world.
        rtp.run("join Steve", "join Alex", "perm Alex rtp.world.* false", "perm Alex rtp.world.world_nether");
        assertTrue(rtp.run("tab Steve /rtp w").contains("tab: world, world_nether\n"));
        assertTrue(rtp.run("tab Alex /rtp w").contains("tab: world_nether\n"));
        // Steve lacks rtp.other, so nothing is offered for the player argument.
        assertTrue(rtp.run("tab Steve /rtp world ").contains("tab: \n"));
        // The console has rtp.other and gets player names.
        assertTrue(rtp.run("tab console /rtp world A").contains("tab: Alex\n"));
    }
}
