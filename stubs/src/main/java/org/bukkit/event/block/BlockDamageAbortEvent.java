// Stand-in for the Bukkit API's BlockDamageAbortEvent: a player stops hitting a block before it breaks.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class BlockDamageAbortEvent extends BlockEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;

    public BlockDamageAbortEvent(Player player, Block block) {
        super(block);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
