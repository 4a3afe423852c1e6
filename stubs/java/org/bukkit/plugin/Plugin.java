// Stand-in for Bukkit's Plugin (Bukkit is not served).
package org.bukkit.plugin;

public interface Plugin {
    PluginDescriptionFile getDescription();

    boolean isEnabled();
}
