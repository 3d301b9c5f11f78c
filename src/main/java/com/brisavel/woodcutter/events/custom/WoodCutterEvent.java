/*
 * A cancellable custom event that wraps a BlockBreakEvent; the player, block and axe are read from
 * the wrapped event when asked. Bukkit's event system requires one static HandlerList, and both
 * getHandlerList and getHandlers return it.
 */
package com.Brisavel.WoodCutter.events.custom;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

public class WoodCutterEvent extends Event implements Cancellable {
    private BlockBreakEvent blockBreakEvent;
    private boolean cancelled = false;
    private static final HandlerList handlers = new HandlerList();

    public WoodCutterEvent(BlockBreakEvent blockBreakEvent) {
        this.blockBreakEvent = blockBreakEvent;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public BlockBreakEvent getBlockBreakEvent() { return blockBreakEvent; }

    public Player getPlayer() { return blockBreakEvent.getPlayer();}

    /**
     * Reads the main hand at call time, so it gives the current item, not the one held when the
     * event was built.
     */
    public ItemStack getAxe() { return blockBreakEvent.getPlayer().getInventory().getItemInMainHand();}

    public Block getBlock() { return blockBreakEvent.getBlock();}

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
