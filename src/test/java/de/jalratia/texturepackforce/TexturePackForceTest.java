/*
 * Runs the plug-in end to end against the stub server: each test writes a config and two packs
 * into a temporary folder, starts the plug-in, feeds console lines and checks what was printed.
 * Any earlier plug-in is disabled before the next start, so one test can call run several times,
 * and the after-each hook disables the last one.
 */
package de.jalratia.texturepackforce;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TexturePackForceTest {

    /**
     * JUnit gives each test a fresh directory, which run makes the stub server's root folder.
     */
    @TempDir
    Path folder;
    private int port;
    private JavaPlugin plugin;

    @AfterEach
    void stop() {
        plugin.onDisable();
    }

    // Starts the server with two packs and this config; returns what the lines print
    private String run(String config, String... lines) throws Exception {
        if (plugin != null) {
            plugin.onDisable();
        }
        // Port 0 lets the system pick a free port; closing the socket at once leaves it free for
        // the plug-in to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // This has to be the data folder that the stub JavaPlugin derives from the name in
        // plugin.yml.
        Path packs = Files.createDirectories(folder.resolve("plugins/TexturePackForce"));
        Files.writeString(packs.resolve("alpha.zip"), "alpha");
        Files.writeString(packs.resolve("beta.zip"), "beta");
        Files.writeString(packs.resolve("config.yml"), "port: " + port + "\n" + config);
        Bukkit.folder = folder.toFile();
        plugin = Bukkit.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is captured only from here on, so anything printed while the plug-in enables
        // stays out of the result.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        for (String line : lines) {
            Bukkit.console(line);
        }
        return out.toString("UTF-8");
    }

    @Test
    void commandSendsPackThatServerServes() throws Exception {
        String printed = run("host: 127.0.0.1\ntexturepacks:\n  alpha.zip: true\n", "join Steve",
                "texturepack alpha Steve");
        String url = "http://127.0.0.1:" + port + "/alpha.zip";
        assertTrue(printed.startsWith("[Steve] resource pack " + url
                + " sha1 be76331b95dfc399cd776d2fc68021e0db03cc4f prompt Applying Texture Pack: alpha.zip"), printed);
        assertEquals("alpha", new String(new URL(url).openStream().readAllBytes()));
        plugin.onDisable();
        // Once disabled, the pack server no longer accepts connections on the port.
        assertThrows(ConnectException.class, () -> new URL(url).openStream());
    }

    @Test
    void commandRefusesWhatItCannotSend() throws Exception {
        String printed = run("texturepacks:\n  alpha.zip: true\n", "join Steve", "join Alex", "texturepack",
                "texturepack nosuchpack", "texturepack beta Steve",
                "texturepack alpha Nobody", "texturepack alpha", "texturepack alpha @a");
        // Each bad command gives one refusal line, in order; the @a command gives a pack line and
        // one more line for each player in join order, then a line ending in all players.
        assertLinesMatch(List.of("§cUse: .*", "§cTexture pack not found: .*", "§cThis .* disabled .*",
                "§cPlayer not found: .*", "§cYou must .*", "\\[Steve] resource pack .*", ".*",
                "\\[Alex] resource pack .*", ".*", ".*§eall players"), printed.lines().toList());
        assertTrue(run("automatic-force-all-texturepacks: true\n", "texturepack beta @a").contains("beta.zip §ato"));
    }

    @Test
    void joinSendsPacksAsConfigured() throws Exception {
        String printed = run("force-on-join: true\nautomatic-force-all-texturepacks: true\n", "join Steve");
        assertTrue(printed.contains("/alpha.zip") && printed.contains("/beta.zip"), printed);
        // Without force-on-join, a join prints nothing.
        assertEquals("", run("automatic-force-all-texturepacks: true\n", "join Steve"));
        printed = run("force-on-join: true\ntexturepacks:\n  alpha.zip: true\n  beta.zip: false\n", "join Steve");
        assertTrue(printed.contains("/alpha.zip") && !printed.contains("/beta.zip"), printed);
    }

    @Test
    void tabCompletesPacksThenPlayers() throws Exception {
        String printed = run("", "join Steve", "tab texturepack ", "tab texturepack al", "tab texturepack alpha ");
        // File.list fixes no order, so either pack order is accepted; the trailing space leaves
        // the last argument empty, so every option stays.
        assertLinesMatch(List.of("alpha beta|beta alpha", "alpha", "@a Steve"), printed.lines().toList());
    }
}
