// Stand-in for the Bukkit API's VillagerAcquireTradeEvent: a villager or wandering trader is about to get a new trade.
package org.bukkit.event.entity;

import org.bukkit.entity.AbstractVillager;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.MerchantRecipe;

public class VillagerAcquireTradeEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final AbstractVillager entity;
    private MerchantRecipe recipe;
    private boolean cancelled;

    public VillagerAcquireTradeEvent(AbstractVillager what, MerchantRecipe recipe) {
        this.entity = what;
        this.recipe = recipe;
    }

    public AbstractVillager getEntity() {
        return entity;
    }

    public MerchantRecipe getRecipe() {
        return recipe;
    }

    public void setRecipe(MerchantRecipe recipe) {
        this.recipe = recipe;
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
