/*
 * Adds Woodcutter books to chest loot, librarian trades and wandering trader trades, each behind
 * its own configured chance rolled with EnchantListener.roll. The level comes from
 * WoodCutterEnchantment.rollLevel, and each book is recorded in Statistics under its source name.
 * A trade replaces the recipe the merchant was about to gain instead of adding another one.
 */
package com.brisavel.woodcutter.listeners;

import com.brisavel.woodcutter.WoodCutter;
import com.brisavel.woodcutter.enchantments.WoodCutterEnchantment;
import com.brisavel.woodcutter.utils.Statistics;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;

/**
 * Lets Woodcutter books appear in loot and as librarian and wandering trader trades.
 */
public class SourcesListener implements Listener {

    /**
     * Max uses of an injected trade.
     */
    private static final int MAX_USES = 12;

    /**
     * Plugin instance that supplies the sources settings.
     */
    private final WoodCutter instance;

    public SourcesListener(WoodCutter instance) {
        this.instance = instance;
    }

    /**
     * An enchanted book that carries the given Woodcutter level.
     */
    private static ItemStack book(int level) {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        WoodCutterEnchantment.apply(book, level);
        return book;
    }

    /**
     * Builds a trade for a book of the given level.
     */
    MerchantRecipe trade(int level) {
        // The price is sources.price per level, at least 1 per level: price 5 at level 3 costs 15
        // emeralds. The ingredient is capped at one stack, so price 30 at level 3 costs 64, not
        // 90.
        int price = Math.max(1, instance.getConfigData().getInt("sources.price")) * level;
        MerchantRecipe recipe = new MerchantRecipe(book(level), MAX_USES);
        recipe.addIngredient(new ItemStack(Material.EMERALD, Math.min(Material.EMERALD.getMaxStackSize(), price)));
        // A plain book is required as a second ingredient.
        recipe.addIngredient(new ItemStack(Material.BOOK));
        return recipe;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onTrade(VillagerAcquireTradeEvent e) {
        String chanceKey;
        // Among villagers only librarians qualify, plus wandering traders; every other merchant
        // keeps its trade.
        if (e.getEntity() instanceof Villager villager && villager.getProfession() == Villager.Profession.LIBRARIAN) {
            chanceKey = "sources.librarian";
        } else if (e.getEntity() instanceof WanderingTrader) {
            chanceKey = "sources.wandering-trader";
        } else {
            return;
        }
        if (!EnchantListener.roll(instance.getConfigData().getDouble(chanceKey))) return;

        int level = WoodCutterEnchantment.rollLevel();
        // setRecipe replaces the trade being acquired, so the merchant gives up that offer for the
        // book.
        e.setRecipe(trade(level));
        Statistics.recordEnchantment("trade", level);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onLoot(LootGenerateEvent e) {
        // Only tables whose key path begins with "chests/" qualify, so other loot tables are
        // skipped.
        if (!e.getLootTable().getKey().getKey().startsWith("chests/")) return;
        if (!EnchantListener.roll(instance.getConfigData().getDouble("sources.loot"))) return;

        int level = WoodCutterEnchantment.rollLevel();
        // Copied into a new list, extended, then set back, so nothing depends on the event's own
        // list being mutable.
        List<ItemStack> loot = new ArrayList<>(e.getLoot());
        loot.add(book(level));
        e.setLoot(loot);
        Statistics.recordEnchantment("loot", level);
    }
}
