// Stand-in for the Bukkit API's PlayerJoinEvent: a player has joined the server.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerJoinEvent extends PlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private Component joinMessage;

    public PlayerJoinEvent(Player playerJoined, Component joinMessage) {
        super(playerJoined);
        this.joinMessage = joinMessage;
    }

    public PlayerJoinEvent(Player playerJoined, String joinMessage) {
        this(playerJoined, joinMessage == null ? null : Component.text(joinMessage));
    }

    public Component joinMessage() {
        return joinMessage;
    }

    public void joinMessage(Component joinMessage) {
        this.joinMessage = joinMessage;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
