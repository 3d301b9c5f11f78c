// Stand-in for the Bukkit API's LootGenerateEvent: a loot table filled a container, e.g. a chest opened for the first time.
package org.bukkit.event.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootTable;

public class LootGenerateEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final World world;
    private final Entity entity;
    private final InventoryHolder inventoryHolder;
    private final LootTable lootTable;
    private final List<ItemStack> loot;
    private final boolean plugin;
    private boolean cancelled;

    public LootGenerateEvent(World world, Entity entity, InventoryHolder inventoryHolder, LootTable lootTable, List<ItemStack> items, boolean plugin) {
        this.world = world;
        this.entity = entity;
        this.inventoryHolder = inventoryHolder;
        this.lootTable = lootTable;
        this.loot = new ArrayList<>(items);
        this.plugin = plugin;
    }

    public World getWorld() {
        return world;
    }

    public Entity getEntity() {
        return entity;
    }

    public InventoryHolder getInventoryHolder() {
        return inventoryHolder;
    }

    public LootTable getLootTable() {
        return lootTable;
    }

    public List<ItemStack> getLoot() {
        return loot;
    }

    public void setLoot(Collection<ItemStack> loot) {
        this.loot.clear();
        if (loot != null) this.loot.addAll(loot);
    }

    public boolean isPlugin() {
        return plugin;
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
