// Stand-in for a Bukkit player: prints what would reach the player's client.
package org.bukkit.entity;

import java.util.HexFormat;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public record Player(String getName) implements CommandSender {

    public void sendMessage(String message) {
        System.out.println("[" + getName + "] " + message);
    }

    public void addResourcePack(UUID id, String url, byte[] hash, String prompt, boolean force) {
        sendMessage("resource pack " + url + " sha1 " + HexFormat.of().formatHex(hash) + " prompt " + prompt);
    }
}
