// Stand-in for Paper's ConfigurationSection (stubs/): nested YAML maps read and written by dotted
// paths, key order kept. A getter's default is returned when the value is missing or of another
// type; set(path, null) removes the value.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes nested maps by dotted path; a section fetched from it shares the same
 * underlying map.
 */
public class ConfigurationSection {

    protected final Map<String, Object> map;

    public ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parent(String path, boolean create) {
        Map<String, Object> current = map;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = current.get(keys[i]);
            if (!(next instanceof Map)) {
                if (!create) return null;
                next = new LinkedHashMap<String, Object>();
                current.put(keys[i], next);
            }
            current = (Map<String, Object>) next;
        }
        return current;
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    public Object get(String path) {
        Map<String, Object> parent = parent(path, false);
        return parent == null ? null : parent.get(last(path));
    }

    public void set(String path, Object value) {
        if (value == null) {
            Map<String, Object> parent = parent(path, false);
            if (parent != null) parent.remove(last(path));
        } else {
            parent(path, true).put(last(path), value);
        }
    }

    /**
     * deep is ignored, so only this level's keys come back, where Paper's getKeys(true) adds every
     * nested path.
     */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(map.keySet());
    }

    public Map<String, Object> getValues(boolean deep) {
        return new LinkedHashMap<>(map);
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof Map;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    /**
     * A number or boolean gives def here, where Paper returns its toString().
     */
    public String getString(String path, String def) {
        return get(path) instanceof String s ? s : def;
    }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }
}
