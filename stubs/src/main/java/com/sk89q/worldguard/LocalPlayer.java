// Stand-in for WorldGuard's LocalPlayer: a player as WorldGuard sees them.
package com.sk89q.worldguard;

import org.bukkit.entity.Player;

public class LocalPlayer {
    private final Player player;

    public LocalPlayer(Player player) {
        this.player = player;
    }

    public String getName() {
        return player.getName();
    }
}
