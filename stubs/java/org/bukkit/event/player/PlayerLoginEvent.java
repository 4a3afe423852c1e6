// Stand-in for Bukkit's PlayerLoginEvent (Bukkit is not served): fired when a player logs in.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerLoginEvent extends Event {
    private final Player player;

    public PlayerLoginEvent(Player player) {
        this.player = player;
    }

    public final Player getPlayer() {
        return player;
    }
}
