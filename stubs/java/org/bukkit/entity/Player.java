// Stand-in for Bukkit's Player (Bukkit is not served): the members this plugin calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    InetSocketAddress getAddress();

    UUID getUniqueId();

    boolean isOnline();

    void kickPlayer(String message);
}
