/*
 * Adds the Woodcutter enchantment to anvil and grindstone results after vanilla has prepared them,
 * running at HIGHEST priority. For anvils it merges the two inputs' levels through
 * WoodCutterEnchantment.combine and writes the result onto vanilla's output, or onto a copy of the
 * left item when vanilla offers none. For grindstones it strips the enchantment from the output,
 * building one when vanilla offers none.
 */
package com.brisavel.woodcutter.listeners;

import com.brisavel.woodcutter.enchantments.WoodCutterEnchantment;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareGrindstoneEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Handles Woodcutter in anvils and grindstones.
 */
public class AnvilListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepareAnvil(PrepareAnvilEvent e) {
        ItemStack first = e.getInventory().getItem(0);
        ItemStack second = e.getInventory().getItem(1);
        if (first == null || second == null) return;

        int firstLevel = WoodCutterEnchantment.level(first);
        int secondLevel = WoodCutterEnchantment.level(second);
        // Only a right item that carries Woodcutter can add it, so a left item with it and a plain
        // right item keeps vanilla's result untouched.
        if (secondLevel == 0) return;

        int level = WoodCutterEnchantment.combine(firstLevel, secondLevel);
        // When combining leaves the left item's level unchanged, there is nothing to add and
        // vanilla's result stands.
        if (level == firstLevel) return;

        boolean firstIsBook = first.getType() == Material.ENCHANTED_BOOK;
        boolean secondIsBook = second.getType() == Material.ENCHANTED_BOOK;
        // Accepted pairs are book with book, axe with book, and axe with an axe of the same
        // material; every other pairing returns.
        if (firstIsBook) {
            if (!secondIsBook) return;
        } else if (!WoodCutterEnchantment.isAxe(first)) {
            return;
        } else if (!secondIsBook && second.getType() != first.getType()) {
            return;
        }

        ItemStack result = e.getResult();
        // Vanilla gives no result when it sees nothing to merge, such as a plain axe with a book
        // holding only Woodcutter. The left item is then copied, and the new level becomes the
        // cost when no cost is set.
        if (result == null || result.getType().isAir()) {
            result = first.clone();
            if (e.getView().getRepairCost() < 1) e.getView().setRepairCost(level);
        }
        // Applied on top of vanilla's result, so whatever vanilla merged is kept alongside the new
        // level.
        WoodCutterEnchantment.apply(result, level);
        e.setResult(result);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepareGrindstone(PrepareGrindstoneEvent e) {
        ItemStack upper = e.getInventory().getItem(0);
        ItemStack lower = e.getInventory().getItem(1);
        // The event is left alone unless at least one slot holds Woodcutter.
        if (!WoodCutterEnchantment.has(upper) && !WoodCutterEnchantment.has(lower)) return;

        ItemStack result = e.getResult();
        if (result == null || result.getType().isAir()) {
            // When both slots are filled and vanilla offers nothing, the pair cannot be ground, so
            // no result is made.
            if (upper != null && lower != null) return;
            ItemStack item = upper != null ? upper : lower;
            // A lone enchanted book turns into the same number of plain books; any other item is
            // copied and stripped below.
            result = item.getType() == Material.ENCHANTED_BOOK
                    ? new ItemStack(Material.BOOK, item.getAmount())
                    : item.clone();
        }
        WoodCutterEnchantment.remove(result);
        e.setResult(result);
    }
}
