// Stand-in for Paper's PluginDescriptionFile (stubs/): what plugin.yml says.
package org.bukkit.plugin;

import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

public class PluginDescriptionFile {

    private final ConfigurationSection yml;

    public PluginDescriptionFile(ConfigurationSection yml) {
        this.yml = yml;
    }

    public String getName() { return yml.getString("name"); }
    public String getVersion() { return yml.getString("version"); }
    public String getMain() { return yml.getString("main"); }

    /**
     * Only the names; Paper returns a map of each command's settings.
     */
    public Set<String> getCommands() {
        ConfigurationSection commands = yml.getConfigurationSection("commands");
        return commands == null ? Set.of() : commands.getKeys(false);
    }

    /** A declared node's default (true, false or op), or null when undeclared. */
    public String getPermissionDefault(String node) {
        ConfigurationSection permissions = yml.getConfigurationSection("permissions");
        // Nodes hold dots, so they are looked up as whole keys, not as paths.
        Object permission = permissions == null ? null : permissions.getValues(false).get(node);
        return permission instanceof Map<?, ?> map ? String.valueOf(map.get("default")) : null;
    }
}
