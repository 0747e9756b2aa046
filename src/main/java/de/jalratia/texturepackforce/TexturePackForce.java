/*
 * Serves the .zip resource packs in the plugin's data folder from a built-in HTTP server and
 * pushes them to players, either on join or through the texturepack command. On enable, port and
 * host are read from the config, and one HTTP context is registered for each zip present at that
 * moment; zips added later get no context until the next enable. Join handling and the command
 * both end in applyPack. That method builds a URL from host, port and file name, so the URL
 * matches the context path, and sends it together with the file's SHA-1 hash.
 */
package de.jalratia.texturepackforce;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class TexturePackForce extends JavaPlugin implements Listener {

    private HttpServer server;
    private int port;
    private String host;
    private File packFolder;
    private FileConfiguration config;

    @Override
    public void onEnable() {
        // Load config
        saveDefaultConfig();
        config = getConfig();
        // Defaults apply when a key is absent: port 8080 and host localhost.
        port = config.getInt("port", 8080);
        host = config.getString("host", "localhost");
        packFolder = getDataFolder();

        // Start internal HTTP server
        try {
            // The server binds every local address on the port; host is used only in URLs sent to
            // clients. A backlog of 0 asks for the system default.
            server = HttpServer.create(new InetSocketAddress(port), 0);
            // Register all .zip texturepacks for serving
            File[] packs = packFolder.listFiles((dir, name) -> name.endsWith(".zip"));
            // listFiles returns null when the data folder is missing or unreadable, so no contexts
            // are registered.
            if (packs != null) {
                for (File file : packs) {
                    // The context path "/" + file name must equal the path that applyPack puts in
                    // the URL, e.g. /foo.zip.
                    server.createContext("/" + file.getName(), new FileHandler(file));
                }
            }
            server.start();
            getLogger().info("Local ResourcePack server running on port " + port);
        } catch (Exception e) {
            // A failure is only printed; enabling continues, and the command and join listener are
            // still registered.
            e.printStackTrace();
        }

        // Register command
        Objects.requireNonNull(getCommand("texturepack")).setExecutor(this::onCommand);
        // requireNonNull throws if the texturepack command is not declared for this plugin, which
        // aborts enabling.
        Objects.requireNonNull(getCommand("texturepack")).setTabCompleter(new TexturePackTabCompleter(this));

        // Register events
        Bukkit.getPluginManager().registerEvents(this, this);

        getLogger().info("TexturePackForce enabled successfully.");
    }

    @Override
    public void onDisable() {
        if (server != null) {
            // A delay of 0 stops the server without waiting for exchanges in progress.
            server.stop(0);
        }
        getLogger().info("TexturePackForce disabled.");
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Check if forcing on join is enabled
        if (!config.getBoolean("force-on-join", false)) return;

        // Check automatic force all
        if (config.getBoolean("automatic-force-all-texturepacks", false)) {
            // Automatic mode offers every zip in the folder and ignores the per-pack flags.
            applyAllPacks(player);
        } else {
            applyEnabledPacks(player);
        }
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 1 || args.length > 2) {
            sender.sendMessage("§cUse: /texturepack <packname> [player|@a]");
            return true;
        }

        // The .zip suffix is added here, so the argument foo looks up foo.zip in the data folder.
        String packName = args[0] + ".zip";
        File packFile = new File(packFolder, packName);

        if (!packFile.exists()) {
            sender.sendMessage("§cTexture pack not found: " + packName);
            return true;
        }

        // With Bukkit's default '.' path separator, texturepacks.foo.zip is read as nested keys
        // foo then zip.
        boolean enabled = config.getBoolean("texturepacks." + packName, false);
        // Automatic mode lets any existing pack through, even one whose flag is false or absent.
        if (!enabled && !config.getBoolean("automatic-force-all-texturepacks", false)) {
            sender.sendMessage("§cThis texture pack is disabled in the config.yml.");
            return true;
        }

        List<Player> targets = new ArrayList<>();

        // Determine target(s)
        if (args.length == 2) {
            String targetArg = args[1];
            if (targetArg.equalsIgnoreCase("@a")) {
                targets.addAll(Bukkit.getOnlinePlayers());
            } else {
                Player target = Bukkit.getPlayer(targetArg);
                if (target == null) {
                    sender.sendMessage("§cPlayer not found: " + targetArg);
                    return true;
                }
                targets.add(target);
            }
        } else {
            if (!(sender instanceof Player)) {
                sender.sendMessage("§cYou must specify a player when using this command from console.");
                return true;
            }
            targets.add((Player) sender);
        }

        // Apply packs
        for (Player p : targets) {
            applyPack(p, packFile);
        }

        // The message compares only counts, so one online player applying a pack to themself is
        // reported as all players.
        sender.sendMessage("§aApplied texture pack §f" + packFile.getName() + " §ato "
                + (targets.size() == Bukkit.getOnlinePlayers().size() ? "§eall players" : "§e" + targets.size() + " player(s)"));

        return true;
    }


    // ----------------- Helper Methods -----------------

    public File getPackFolder() {
        return packFolder;
    }

    private void applyAllPacks(Player player) {
        File[] packs = packFolder.listFiles((dir, name) -> name.endsWith(".zip"));
        if (packs == null) return;
        for (File pack : packs) {
            applyPack(player, pack);
        }
    }

    private void applyEnabledPacks(Player player) {
        // getKeys(true) returns deep keys such as foo and foo.zip. Only the leaf foo.zip reads as
        // true and names a file; the section key foo reads as the false default.
        for (String name : config.getConfigurationSection("texturepacks").getKeys(true)) {
            if (config.getBoolean("texturepacks." + name, false)) {
                File packFile = new File(packFolder, name);
                if (packFile.exists()) {
                    applyPack(player, packFile);
                }
            }
        }
    }

    private void applyPack(Player player, File packFile) {
        try {
            // The hash is recomputed from disk on every apply, so a replaced file is hashed
            // afresh.
            byte[] hash = calculateSHA1(packFile);
            String url = "http://" + host + ":" + port + "/" + packFile.getName();
            // A name-based UUID from the URL gives the same pack the same id every time. The last
            // argument, false, means the pack is not required.
            player.addResourcePack(UUID.nameUUIDFromBytes(url.getBytes()), url, hash, "Applying Texture Pack: " + packFile.getName(), false);
            player.sendMessage("§aApplied texture pack: §f" + packFile.getName());
        } catch (Exception e) {
            e.printStackTrace();
            player.sendMessage("§cFailed to apply texture pack: " + packFile.getName());
        }
    }

    private static byte[] calculateSHA1(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        try (FileInputStream fis = new FileInputStream(file)) {
            // The file is read in 8 KiB chunks, so a large pack is never held whole in memory.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        return digest.digest();
    }

    // ----------------- HTTP Server Handler -----------------

    private static class FileHandler implements HttpHandler {
        private final File file;

        public FileHandler(File file) {
            this.file = file;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try (FileInputStream fis = new FileInputStream(file);
                 OutputStream os = exchange.getResponseBody()) {

                // The Content-Length header is taken from file.length(), which must match the
                // bytes transferTo then writes.
                exchange.sendResponseHeaders(200, file.length());
                fis.transferTo(os);
            } catch (Exception e) {
                // Errors are only printed; the client sees the exchange end without a complete
                // body.
                e.printStackTrace();
            }
        }
    }
}
