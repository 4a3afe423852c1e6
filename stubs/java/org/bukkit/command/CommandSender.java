// Stand-in for Bukkit's CommandSender (Bukkit is not served): the members this plugin calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);
}
