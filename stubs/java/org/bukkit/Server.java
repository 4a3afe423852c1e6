// Stand-in for Bukkit's Server (Bukkit is not served): the members this plugin calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Player getPlayer(String name);

    Collection<? extends Player> getOnlinePlayers();

    boolean getOnlineMode();

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();
}
