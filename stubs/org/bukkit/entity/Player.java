// Stand-in for a Bukkit player: prints what would reach the player's client.
package org.bukkit.entity;

import java.util.HexFormat;

import org.bukkit.command.CommandSender;

public record Player(String getName) implements CommandSender {

    public void sendMessage(String message) {
        System.out.println("[" + getName + "] " + message);
    }

    public void setResourcePack(String url, byte[] hash, String prompt) {
        sendMessage("resource pack " + url + " sha1 " + HexFormat.of().formatHex(hash) + " prompt " + prompt);
    }
}
