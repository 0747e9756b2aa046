// Stand-in for Bukkit's JavaPlugin.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

    private final Map<String, Command> commands = new HashMap<>();

    public void onEnable() {
    }

    public void onDisable() {
    }

    public File getDataFolder() {
        return new File(Bukkit.folder, "plugins/" + Bukkit.description.get("name"));
    }

    public void saveDefaultConfig() {
        getDataFolder().mkdirs();
        try {
            Files.copy(getClass().getResourceAsStream("/config.yml"), getDataFolder().toPath().resolve("config.yml"));
        } catch (IOException e) {
            // config.yml is there already, or getConfig fails on it
        }
    }

    /**
     * Each call rereads the file without the jar's defaults, unlike Bukkit, which caches the
     * config and falls back on the jar's config.yml.
     */
    public FileConfiguration getConfig() {
        try {
            return new FileConfiguration(new Yaml().load(Files.readString(getDataFolder().toPath().resolve("config.yml"))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Command getCommand(String name) {
        boolean declared = ((Map<?, ?>) Bukkit.description.get("commands")).containsKey(name);
        return declared ? commands.computeIfAbsent(name, key -> new Command()) : null;
    }

    public Logger getLogger() {
        return Logger.getLogger(getClass().getName());
    }
}
