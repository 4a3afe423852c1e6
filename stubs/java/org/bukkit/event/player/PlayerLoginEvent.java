// Stand-in for Bukkit's PlayerLoginEvent (Bukkit is not served): fired when a player logs in,
// before the player's connection is set up, so only the event holds the address.
package org.bukkit.event.player;

import java.net.InetAddress;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerLoginEvent extends Event {
    private final Player player;
    private final InetAddress address;

    public PlayerLoginEvent(Player player, InetAddress address) {
        this.player = player;
        this.address = address;
    }

    public final Player getPlayer() {
        return player;
    }

    public InetAddress getAddress() {
        return address;
    }
}
