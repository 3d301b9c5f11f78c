/*
 * Gives the custom enchantment at an enchanting table. When a permitted player enchants an axe or
 * a book at exactly the configured minimum level, a random roll decides. An axe gets the
 * enchantment through the event plus a grey WoodCutter lore line. A book is changed one tick later
 * instead, once the table has turned it into an enchanted book.
 */
package com.Brisavel.WoodCutter.events;

import com.Brisavel.WoodCutter.Config;
import com.Brisavel.WoodCutter.WoodCutter;
import com.Brisavel.WoodCutter.enchantments.EnchantmentsListener;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class EnchantItemEvent implements Listener {

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onEnchant(org.bukkit.event.enchantment.EnchantItemEvent e) {

        String name = e.getItem().getType().toString();

        // endsWith("_AXE") matches every axe, no pickaxe. Plain books are handled separately below.
        if (name.endsWith("_AXE") || name.equalsIgnoreCase("BOOK")) {
            if (e.getEnchanter().hasPermission("woodcutter.use")) {

                Config cfg = WoodCutter.getCfg();

                // The level cost must equal MIN_LEVEL, not merely reach it.
                if (e.getExpLevelCost() == cfg.getIntValue(Config.Paths.MIN_LEVEL)) {

                    // Draws from 1 to 11 minus PROBABILITY, so the chance is 1 in (11 -
                    // PROBABILITY); PROBABILITY 6 gives 1 in 5, and 10 makes it certain.
                    int rnd = (int) (Math.random() * (11 - cfg.getIntValue(Config.Paths.PROBABILITY))) + 1;

                    if (rnd == 1) {
                        if (!e.getItem().getType().equals(Material.BOOK)) {

                            // Added at level 0 alongside the table's own picks.
                            e.getEnchantsToAdd().put(EnchantmentsListener.getWoodCutterEnchantment(), 0);
                            ItemStack item = e.getItem();
                            ItemMeta meta = item.getItemMeta();

                            // The new list replaces any existing lore rather than appending to it.
                            ArrayList<String> lore = new ArrayList<>();
                            lore.add("\u00a77WoodCutter");
                            meta.setLore(lore);
                            item.setItemMeta(meta);
                        } else addEnchantment(e.getEnchanter());
                    }
                }
            }
        }
    }

    /**
     * Runs one tick later and edits slot 0 of the open view, where the enchanted book sits.
     */
    private void addEnchantment(Player player) {

        Bukkit.getScheduler().runTaskLater(WoodCutter.getInstance(), () -> {
            ItemStack item = player.getOpenInventory().getItem(0);
            // A table closed within the tick leaves another view, without the book.
            if (item == null || item.getType() != Material.ENCHANTED_BOOK) return;
            EnchantmentStorageMeta storageMeta = (EnchantmentStorageMeta) item.getItemMeta();

            storageMeta.addStoredEnchant(EnchantmentsListener.getWoodCutterEnchantment(), 0, false);
            ArrayList<String> lore = new ArrayList<>();
            lore.add("\u00a77WoodCutter");
            storageMeta.setLore(lore);
            player.getOpenInventory().getItem(0).setItemMeta(storageMeta);
        }, 1L);
    }
}
