// Stand-in for the Bukkit API's EnchantItemEvent: a player picked an option of an enchanting table.
package org.bukkit.event.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Cancellable stub event holding the enchanter, item, level cost and a copy of the enchantment
 * map; unlike Bukkit's, it records no table block and has no setExpLevelCost.
 */
public class EnchantItemEvent extends InventoryEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player enchanter;
    private final ItemStack item;
    private final int level;
    private final Map<Enchantment, Integer> enchants;
    private boolean cancelled;

    public EnchantItemEvent(Player enchanter, InventoryView view, ItemStack item, int level, Map<Enchantment, Integer> enchants) {
        super(view);
        this.enchanter = enchanter;
        this.item = item;
        this.level = level;
        this.enchants = new LinkedHashMap<>(enchants);
    }

    public Player getEnchanter() {
        return enchanter;
    }

    public ItemStack getItem() {
        return item;
    }

    public int getExpLevelCost() {
        return level;
    }

    public Map<Enchantment, Integer> getEnchantsToAdd() {
        return enchants;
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
