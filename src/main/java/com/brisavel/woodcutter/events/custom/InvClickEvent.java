/*
 * Carries the WoodCutter enchantment through anvil use. A click in an anvil on an item the
 * plugin's enchantment can apply to, or on an enchanted book, whose lore holds §7WoodCutter,
 * schedules addEnchantment. Two ticks later, that method rewrites the item in anvil result slot 2
 * with the enchantment and the same lore line.
 */
package com.Brisavel.WoodCutter.events.custom;

import com.Brisavel.WoodCutter.WoodCutter;
import com.Brisavel.WoodCutter.enchantments.EnchantmentListener;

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
            if (e.getCurrentItem() != null && e.getCurrentItem().getItemMeta() != null) {
                ItemStack item = e.getCurrentItem();
                if(WoodCutter.getMainClass().getEnchantment().canEnchantItem(item) || item.getType().equals(Material.ENCHANTED_BOOK)) {
                    if(item.getItemMeta().getLore() != null) {
                        // The marker is the exact lore entry written by the enchanting-table
                        // listener and by this class.
                        if(item.getItemMeta().getLore().contains("§7WoodCutter")) {
                            // getWhoClicked returns a HumanEntity; the cast assumes it is a
                            // player.
                            Player p = (Player) e.getWhoClicked();
                            addEnchantment(p);
                        }
                    }
                }
            }
        }
    }

    private void addEnchantment(Player player) {
        Bukkit.getScheduler().runTaskLater(WoodCutter.getMainClass().getInstance(), () -> {
            InventoryView inv = player.getOpenInventory();
            ItemStack tool = inv.getItem(2);
            ItemMeta toolMeta = tool == null ? null : tool.getItemMeta();
            // Gives up when the result slot is empty or has no meta.
            if (toolMeta == null) return;
            if (WoodCutter.getMainClass().isNewestVersion()) {
                // Slot 0 is the first anvil input; a book there means the result gets a stored
                // enchant rather than an applied one.
                if (inv.getItem(0).getType().equals(Material.ENCHANTED_BOOK)) {
                    EnchantmentStorageMeta storageMeta = (EnchantmentStorageMeta) toolMeta;
                    storageMeta.addStoredEnchant(EnchantmentListener.getWoodCutterEnchantment(), 0, false);
                    ArrayList<String> lore = new ArrayList<>();
                    lore.add("§7WoodCutter");
                    storageMeta.setLore(lore);
                    tool.setItemMeta(storageMeta);
                } else {
                    // The true flag lets level 0 be applied despite the enchantment's level
                    // limits.
                    toolMeta.addEnchant(EnchantmentListener.getWoodCutterEnchantment(), 0, true);
                    List<String> lore = new ArrayList<>();
                    lore.add("§7WoodCutter");
                    toolMeta.setLore(lore);
                    tool.setItemMeta(toolMeta);
                }
            } else {
                // Older versions get only the lore marker, with no enchantment.
                ArrayList<String> lore = new ArrayList<>();
                lore.add("§7WoodCutter");
                toolMeta.setLore(lore);
                tool.setItemMeta(toolMeta);
            }
            // Writes the changed stack back so the anvil view shows it in the result slot.
            inv.setItem(2, tool);
        },2);
    }
}
