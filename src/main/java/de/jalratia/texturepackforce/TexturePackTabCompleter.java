/*
 * Offers tab completions for the texturepack command: pack names from the plug-in's pack folder
 * for the first argument, then "@a" and online player names for the second, each kept only if it
 * starts with what has been typed of the current argument.
 */
package de.jalratia.texturepackforce;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class TexturePackTabCompleter implements TabCompleter {

    private final TexturePackForce plugin;

    public TexturePackTabCompleter(TexturePackForce plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            // Pack names without the ".zip" that the command appends
            for (String pack : plugin.getPackFolder().list((dir, name) -> name.endsWith(".zip"))) {
                // Dropping the last four characters turns "alpha.zip" into "alpha".
                options.add(pack.substring(0, pack.length() - 4));
            }
        } else if (args.length == 2) {
            options.add("@a");
            Bukkit.getOnlinePlayers().forEach(player -> options.add(player.getName()));
        }
        // Typing "al" keeps "alpha" but drops "beta"; from the third argument on the list is
        // already empty.
        options.removeIf(option -> !option.startsWith(args[args.length - 1]));
        return options;
    }
}
