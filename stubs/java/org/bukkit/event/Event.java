// Stand-in for Bukkit's Event (Bukkit is not served).
package org.bukkit.event;

public abstract class Event {
}
