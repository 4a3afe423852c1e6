// Stand-in for Bukkit's Command (Bukkit is not served): the plugin uses none of its members.
package org.bukkit.command;

public abstract class Command {
}
