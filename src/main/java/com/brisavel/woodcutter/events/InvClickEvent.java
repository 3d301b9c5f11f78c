/*
 * Carries the custom enchantment through an anvil. A click inside an anvil on an enchanted book
 * with the grey WoodCutter lore line schedules a task for two ticks later that rewrites the result
 * slot. A book in the first slot yields a stored enchantment, and any other item gets the
 * enchantment applied directly. Either way the lore becomes that single line.
 */
package com.Brisavel.WoodCutter.events;

import com.Brisavel.WoodCutter.WoodCutter;
import com.Brisavel.WoodCutter.enchantments.EnchantmentsListener;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class InvClickEvent implements Listener {

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onInvClick(InventoryClickEvent e) {

        if (e.getInventory().getType().equals(InventoryType.ANVIL)) {
            if (e.getCurrentItem() != null) {

                ItemStack item = e.getCurrentItem();

                if (item.getType().equals(Material.ENCHANTED_BOOK)) {
                    if (item.getItemMeta().getLore() != null) {
                        // The lore must hold the exact colour-coded line that the enchanting
                        // listener writes.
                        if (item.getItemMeta().getLore().contains("\u00a77WoodCutter")) {

                            final Player p = (Player) e.getWhoClicked();

                            addEnchantment(p);
                        }
                    }
                }
            }
        }
    }

    private void addEnchantment(Player player) {
        try {
            // The two-tick delay gives the anvil time to fill its result first; slot 0 is the
            // first input and slot 2 the result.
            Bukkit.getScheduler().runTaskLater(WoodCutter.getInstance(), () -> {
                InventoryView inv = player.getOpenInventory();

                ItemStack result = inv.getItem(2);
                // No result, e.g. with one input only or the result taken.
                if (result == null) return;
                ItemMeta meta = result.getItemMeta();

                if (inv.getItem(0).getType().equals(Material.ENCHANTED_BOOK)) {
                    EnchantmentStorageMeta storageMeta = (EnchantmentStorageMeta) meta;
                    storageMeta.addStoredEnchant(EnchantmentsListener.getWoodCutterEnchantment(), 0, false);
                    ArrayList<String> lore = new ArrayList<>();
                    lore.add("\u00a77WoodCutter");
                    storageMeta.setLore(lore);
                    result.setItemMeta(storageMeta);
                } else {
                    // Passing true ignores level limits, so level 0 is accepted on a regular item.
                    meta.addEnchant(EnchantmentsListener.getWoodCutterEnchantment(), 0, true);
                    List<String> lore = new ArrayList<>();
                    lore.add("\u00a77WoodCutter");
                    meta.setLore(lore);
                    result.setItemMeta(meta);
                }
                // Writing the edited item back puts the change into the result slot.
                inv.setItem(2, result);
            }, 2L);
        } catch (Exception ignored) {
        }
    }

}
