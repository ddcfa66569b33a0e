// Stand-in for Paper's JavaPlugin (stubs/): loads a plug-in as Paper does, from the plugin.yml on
// the classpath, with its data folder, config.yml, commands and a logger that prints
// "[<name>] <message>".
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin extends Plugin {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private FileConfiguration config;
    private Logger logger;

    protected JavaPlugin() {
        super(null);
    }

    /** Reads plugin.yml from the classpath and makes an instance of its main class. */
    public static JavaPlugin load(Server server, File pluginsFolder) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(YamlConfiguration.load(
                JavaPlugin.class.getClassLoader().getResourceAsStream("plugin.yml")));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain())
                .getDeclaredConstructor().newInstance();
        plugin.server = server;
        plugin.description = description;
        plugin.dataFolder = new File(pluginsFolder, description.getName());
        for (String name : description.getCommands()) plugin.commands.put(name, new PluginCommand(name));
        plugin.logger = Logger.getAnonymousLogger();
        plugin.logger.setUseParentHandlers(false);
        plugin.logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                server.log("[" + description.getName() + "] " + level + record.getMessage());
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        return plugin;
    }

    public void onEnable() {}

    public void onDisable() {}

    @Override
    public String getName() { return description.getName(); }
    public Server getServer() { return server; }
    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public PluginCommand getCommand(String name) { return commands.get(name); }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            // Without a bundled config.yml this throws NullPointerException; Paper's saveResource
            // throws IllegalArgumentException instead.
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Loads only the file; Paper also sets the bundled config.yml as defaults, so missing keys
        // fall back to it.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }
}
