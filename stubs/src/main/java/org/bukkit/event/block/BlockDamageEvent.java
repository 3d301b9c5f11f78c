// Stand-in for the Bukkit API's BlockDamageEvent: a player starts hitting a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockDamageEvent extends BlockEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    /**
     * Final here with no setter, unlike Bukkit, where setInstaBreak lets a listener change it.
     */
    private final boolean instaBreak;
    private boolean cancelled;

    public BlockDamageEvent(Player player, Block block, boolean instaBreak) {
        super(block);
        this.player = player;
        this.instaBreak = instaBreak;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean getInstaBreak() {
        return instaBreak;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
