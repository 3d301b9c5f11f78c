// Stand-in for the Bukkit API's LootGenerateEvent: a loot table filled a container, e.g. a chest opened for the first time.
package org.bukkit.event.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootTable;

public class LootGenerateEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final LootTable lootTable;
    private final List<ItemStack> loot;
    private boolean cancelled;

    public LootGenerateEvent(LootTable lootTable, List<ItemStack> items) {
        this.lootTable = lootTable;
        this.loot = new ArrayList<>(items);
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
