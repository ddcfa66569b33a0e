/*
 * Checks which events cancel a pending countdown. A move within the same block does not cancel,
 * and a move to another block cancels, removes the blindness effect and leaves the balance whole.
 * Damage and commands cancel when switched on, and a move does not cancel once cancel-on-move is
 * off.
 */
package dev.rtp.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What cancels the countdown. */
class PlayerListenerTest {

    @TempDir
    Path folder;

    @Test
    void movingToAnotherBlockCancelsAndRefunds() throws Exception {
        // Cost is on, so the balance shows whether the cancelled teleport cost anything. The wait
        // lets the countdown get under way before the moves.
        StandIn rtp = StandIn.start(folder, Map.of("cost.enabled", true));
        rtp.run("join Steve", "money Steve 1000", "as Steve /rtp world", "wait 15");

        // x 0.7 and z 0.2 both fall in block 0. The test expects this to be Steve's starting
        // block, so no cancel should follow.
        String turn = rtp.run("move Steve 0.7 65 0.2");
        assertFalse(turn.contains("cancelled"), turn);

        String out = rtp.run("move Steve 5 65 5", StandIn.TELEPORT_WAIT, "money Steve");
        assertTrue(out.contains("Teleport cancelled: you moved."), out);
        assertTrue(out.contains("effect removed: BLINDNESS"), out);
        // The balance is back at the full 1000.00 after the cancel.
        assertTrue(out.contains("balance: 1000.00"), out);
        assertFalse(out.contains("teleported to"), out);
    }

    @Test
    void damageAndCommandsCancelAsSwitched() throws Exception {
        // Command cancelling is switched on and move cancelling off. Damage keeps its shipped
        // setting.
        StandIn rtp = StandIn.start(folder, Map.of("teleport.cancel-on-command", true,
                "teleport.cancel-on-move", false));
        rtp.run("join Steve", "join Alex", "join Bob");
        String damage = rtp.run("as Steve /rtp world", "wait 15", "damage Steve", StandIn.TELEPORT_WAIT);
        assertTrue(damage.contains("Teleport cancelled: you took damage."), damage);
        assertFalse(damage.contains("teleported to"), damage);

        // Alex's /rtpadmin counts as a command typed during the countdown, whether or not Alex may
        // run it.
        String command = rtp.run("as Alex /rtp world", "wait 15", "as Alex /rtpadmin stats", StandIn.TELEPORT_WAIT);
        assertTrue(command.contains("Teleport cancelled: you used a command."), command);

        // With cancel-on-move off, Bob's move to another block still ends in a teleport.
        String move = rtp.run("as Bob /rtp world", "wait 15", "move Bob 5 65 5", StandIn.TELEPORT_WAIT);
        assertTrue(move.contains("[Bob] teleported to"), move);
    }
}
