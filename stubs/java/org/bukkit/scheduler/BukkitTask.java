// Stand-in for Bukkit's BukkitTask (Bukkit is not served): the plugin uses none of its members.
package org.bukkit.scheduler;

public interface BukkitTask {
}
