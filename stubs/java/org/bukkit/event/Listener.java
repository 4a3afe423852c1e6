// Stand-in for Bukkit's Listener (Bukkit is not served).
package org.bukkit.event;

public interface Listener {
}
