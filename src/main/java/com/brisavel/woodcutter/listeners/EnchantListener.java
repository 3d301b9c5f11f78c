/*
 * Gives an enchanting-table enchantment a configured chance to add Woodcutter as well. It applies
 * only to items that WoodCutterEnchantment accepts, enchanted by a player with woodcutter.use, at
 * exactly the configured level cost. The rolled level goes on the event's item, and a later task
 * adds it to an enchanted book in slot 0 that lacks it. SourcesListener reuses roll.
 */
package com.brisavel.woodcutter.listeners;

import com.brisavel.woodcutter.WoodCutter;
import com.brisavel.woodcutter.enchantments.WoodCutterEnchantment;
import com.brisavel.woodcutter.files.ConfigData;
import com.brisavel.woodcutter.utils.Statistics;
import com.brisavel.woodcutter.utils.TaskManager;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Adds Woodcutter to the enchantment table.
 */
public class EnchantListener implements Listener {

    private final WoodCutter instance;

    public EnchantListener(WoodCutter instance) {
        this.instance = instance;
    }

    /**
     * Rolls a configured chance of the form {@code 0..100}.
     */
    static boolean roll(double chance) {
        // nextDouble(100) lies in [0, 100), so a chance of 0 or less never passes, 100 or more
        // always passes, and 12.5 passes about one roll in eight.
        return ThreadLocalRandom.current().nextDouble(100) < chance;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEnchant(EnchantItemEvent e) {
        if (!WoodCutterEnchantment.canEnchantItem(e.getItem())) return;
        if (!e.getEnchanter().hasPermission(BlockBreakListener.PERMISSION_USE)) return;

        ConfigData config = instance.getConfigData();
        // Only an enchantment whose cost equals the "level" setting qualifies; with level 30, only
        // 30-level enchantments take part.
        if (e.getExpLevelCost() != config.getInt("level")) return;
        if (!roll(config.getDouble("chance"))) return;

        int level = WoodCutterEnchantment.rollLevel();
        WoodCutterEnchantment.apply(e.getItem(), level);
        Statistics.recordEnchantment("table", level);

        Inventory inventory = e.getInventory();
        // Deferred so slot 0 is read after the table has placed its result. An enchanted book
        // there without Woodcutter gets the same level, and the has() check keeps it from being
        // applied twice.
        TaskManager.run(e.getEnchanter(), () -> {
            ItemStack result = inventory.getItem(0);
            if (result != null && result.getType() == Material.ENCHANTED_BOOK && !WoodCutterEnchantment.has(result)) {
                WoodCutterEnchantment.apply(result, level);
                inventory.setItem(0, result);
            }
        });
    }
}
