// Stand-in for Paper's YamlConfiguration (stubs/): reads a YAML file with snakeyaml; a missing or
// empty file gives an empty configuration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public YamlConfiguration(Map<String, Object> map) {
        super(map);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.isFile()) return new YamlConfiguration(new LinkedHashMap<>());
        try (InputStream in = Files.newInputStream(file.toPath())) {
            return load(in);
        } catch (IOException e) {
            // Throws here, whereas Bukkit logs read errors and returns an empty configuration.
            throw new UncheckedIOException(e);
        }
    }

    public static YamlConfiguration load(InputStream in) {
        Map<String, Object> map = new Yaml().load(in);
        return new YamlConfiguration(map == null ? new LinkedHashMap<>() : map);
    }
}
