// Stand-in for Bukkit's configuration: values by path, where a path splits at '.'.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class FileConfiguration {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public FileConfiguration(Map<?, ?> yaml) {
        yaml.forEach((key, value) -> {
            values.put(key.toString(), value);
            if (value instanceof Map<?, ?> map) {
                new FileConfiguration(map).values.forEach((path, sub) -> values.put(key + "." + path, sub));
            }
        });
    }

    public int getInt(String path, int def) {
        // Only an Integer counts here; Bukkit also accepts other numbers.
        return values.get(path) instanceof Integer value ? value : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean value ? value : def;
    }

    public String getString(String path, String def) {
        // A number or boolean gives def here, unlike Bukkit, which returns its text.
        return values.get(path) instanceof String value ? value : def;
    }

    public FileConfiguration getConfigurationSection(String path) {
        return values.get(path) instanceof Map<?, ?> map ? new FileConfiguration(map) : null;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (String path : values.keySet()) {
            for (int dot = path.indexOf('.'); deep && dot > 0; dot = path.indexOf('.', dot + 1)) {
                keys.add(path.substring(0, dot));
            }
            keys.add(deep ? path : path.split("\\.")[0]);
        }
        return keys;
    }
}
