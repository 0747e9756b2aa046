// Stand-in for the Bukkit server: loads the plug-in that plugin.yml names and runs console lines.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {

    public static File folder = new File(".");
    public static Map<String, Object> description;
    private static final Map<String, Player> players = new LinkedHashMap<>();
    private static PluginManager pluginManager;
    private static JavaPlugin plugin;

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    /**
     * Only an exact, case-sensitive name is found here, unlike Bukkit, whose getPlayer ignores
     * case and also matches a name by its prefix.
     */
    public static Player getPlayer(String name) {
        return players.get(name);
    }

    public static void main(String[] args) throws Exception {
        start();
        Scanner in = new Scanner(System.in);
        for (String line; in.hasNextLine() && !(line = in.nextLine()).equals("stop"); ) {
            console(line);
        }
        plugin.onDisable();
    }

    public static JavaPlugin start() throws Exception {
        players.clear();
        pluginManager = new PluginManager();
        description = new Yaml().load(Bukkit.class.getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.onEnable();
        return plugin;
    }

    // join NAME, as NAME <line>, tab <command line>, or a command line from the console
    public static void console(String line) throws Exception {
        String[] words = line.split(" ", 3);
        CommandSender sender = words[0].equals("as") ? players.get(words[1]) : System.out::println;
        if (words[0].equals("join")) {
            players.put(words[1], new Player(words[1]));
            pluginManager.callEvent(new PlayerJoinEvent(players.get(words[1])));
            return;
        }
        if (sender == null) {
            System.out.println("Unknown player: " + words[1]);
            return;
        }
        line = sender instanceof Player ? words[2] : line;
        boolean tab = line.startsWith("tab ");
        words = line.substring(tab ? 4 : 0).split(" ", tab ? -1 : 0);
        Command command = plugin.getCommand(words[0]);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (command == null) {
            System.out.println("Unknown command: " + words[0]);
        } else if (tab) {
            System.out.println(String.join(" ", command.completer.onTabComplete(sender, command, words[0], args)));
        } else {
            command.executor.onCommand(sender, command, words[0], args);
        }
    }
}
