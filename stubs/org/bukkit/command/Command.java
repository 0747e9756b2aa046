// Stand-in for Bukkit's Command.
package org.bukkit.command;

/**
 * Concrete here, unlike Bukkit's abstract Command; executor and completer sit on PluginCommand
 * there.
 */
public class Command {

    public interface CommandExecutor {
        boolean onCommand(CommandSender sender, Command command, String label, String[] args);
    }

    public CommandExecutor executor;
    public TabCompleter completer;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }
}
