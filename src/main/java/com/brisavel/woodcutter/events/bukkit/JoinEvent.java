package com.Brisavel.WoodCutter.events.bukkit;

import com.Brisavel.WoodCutter.Updater;
import com.Brisavel.WoodCutter.WoodCutter;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinEvent implements Listener {

    /**
     * Sends the message on every join to every player while an update is reported. There is no
     * permission check.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        if (Updater.isAvailable()) {
            e.getPlayer().sendMessage(WoodCutter.getInstance().getPrefix() + "§7A new update is available at: §9https://www.spigotmc.org/resources/58193/updates");
        }
    }

}
