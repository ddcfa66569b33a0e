// Stand-in for Paper's Plugin (stubs/): a named plug-in; the stand-in server makes bare ones for
// Vault and LuckPerms.
package org.bukkit.plugin;

public class Plugin {

    private final String name;

    public Plugin(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
