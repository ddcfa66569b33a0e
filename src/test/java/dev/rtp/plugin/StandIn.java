package dev.rtp.plugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Test helper: the stand-in server in a temporary folder, with config.yml edits made before the
 * plug-in starts, driven by console lines whose output each call returns.
 */
final class StandIn {

    /**
     * Each world's surface block, surface height and border. WATER never counts as a safe landing.
     */
    static final String SETUP = "worlds:\n"
            + "  world: {surface: GRASS_BLOCK, height: 64, border: 20000}\n"
            + "  world_nether: {surface: NETHERRACK, height: 70, border: 10000}\n"
            + "  world_the_end: {surface: END_STONE, height: 60, border: 20000}\n"
            + "  ocean: {surface: WATER, height: 62, border: 20000}\n";

    final Path folder;
    final Server server;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    /**
     * Where the previous run's output ended, counted in characters of the decoded text.
     */
    private int mark;

    StandIn(Path folder, String setupFlags, Map<String, Object> configEdits) throws Exception {
        this.folder = folder;
        Path setup = folder.resolve("server.yml");
        Files.writeString(setup, SETUP + setupFlags);
        // Edits go into the shipped config.yml, saved before the server starts, so the plug-in
        // reads them on its first enable. With no edits it writes its own default.
        if (!configEdits.isEmpty()) {
            YamlConfiguration config = YamlConfiguration.load(getClass().getResourceAsStream("/config.yml"));
            configEdits.forEach(config::set);
            config.save(dataFile("config.yml"));
        }
        server = new Server(setup.toFile(), folder.toFile(), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        server.tickMillis = 10;
    }

    /** Vault and LuckPerms on, the shipped config.yml with these edits. */
    static StandIn start(Path folder, Map<String, Object> configEdits) throws Exception {
        return new StandIn(folder, "vault: true\nluckperms: true\n", configEdits);
    }

    File dataFile(String name) {
        return folder.resolve("plugins/RandomTeleport/" + name).toFile();
    }

    RandomTeleport plugin() {
        return (RandomTeleport) server.getPlugin();
    }

    /** Runs the console lines; returns what they printed. */
    String run(String... lines) {
        for (String line : lines) server.run(line);
        String all = bytes.toString(StandardCharsets.UTF_8);
        // Only what was printed since the last call.
        String out = all.substring(mark);
        mark = all.length();
        return out;
    }

    /** A 3-second countdown ends 61 ticks after the search; the rest is room for the search. */
    static final String TELEPORT_WAIT = "wait 90";
}
