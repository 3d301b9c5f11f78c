// Stand-in for the Bukkit API's PlayerJoinEvent: a player has joined the server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerJoinEvent extends PlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public PlayerJoinEvent(Player playerJoined) {
        super(playerJoined);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
