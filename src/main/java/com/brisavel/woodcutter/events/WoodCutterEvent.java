package com.brisavel.woodcutter.events;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Event of WoodCutter that wraps a {@link BlockBreakEvent}.
 *
 * <p>
 * The original event is exposed directly through {@link #getBlockBreakEvent()}.
 */
public class WoodCutterEvent extends Event implements Cancellable {
    /**
     * Bukkit needs one static HandlerList per event class. The static getHandlerList and the
     * instance getHandlers must return this same list.
     */
    private static final HandlerList handlers = new HandlerList();
    private final BlockBreakEvent blockBreakEvent;
    private boolean cancelled = false;

    /**
     * Creates a new WoodCutter event.
     *
     * @param blockBreakEvent The original event that started WoodCutter
     */
    public WoodCutterEvent(BlockBreakEvent blockBreakEvent) {
        this.blockBreakEvent = blockBreakEvent;
    }

    /**
     * @return All registered event handlers for this event
     */
    @SuppressWarnings("unused")
    public static HandlerList getHandlerList() {
        // Bukkit finds this static method by reflection when listeners register, so no direct
        // caller is needed.
        return handlers;
    }

    @Override
    public @NotNull
    HandlerList getHandlers() {
        return handlers;
    }

    /**
     * @return The original event that triggered WoodCutter
     */
    public BlockBreakEvent getBlockBreakEvent() {
        return blockBreakEvent;
    }

    /**
     * @return The player that started chopping
     */
    public Player getPlayer() {
        return blockBreakEvent.getPlayer();
    }

    /**
     * @return The item the player held in their main hand
     */
    public ItemStack getAxe() {
        // Reads the main hand each time it is called, so the result follows the player's current
        // item rather than the item at creation.
        return blockBreakEvent.getPlayer().getInventory().getItemInMainHand();
    }

    /**
     * @return The block that was broken
     */
    public Block getBlock() {
        return blockBreakEvent.getBlock();
    }

    /**
     * The event is cancellable.
     */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        // Only sets this event's flag; the wrapped BlockBreakEvent keeps its own cancel state.
        this.cancelled = cancel;
    }
}
