/*
 * Covers the routes by which the WoodCutter enchantment reaches or leaves an item: enchanting
 * table, anvil, grindstone, villager and wandering-trader trades, and chest loot. Items built by
 * enchanted() go through the ItemHost helpers for each station, and the result is judged by
 * storedLevel, which reads the raw stored level without clamping. Settings changed mid-test are
 * written and reloaded, so each later assertion in the same test sees the new values.
 */
package com.brisavel.woodcutter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.brisavel.woodcutter.enchantments.WoodCutterEnchantment;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.junit.jupiter.api.Test;
import standin.ItemHost;

/** J19 enchanting table, J20 anvil and grindstone, J21 trades and chest loot. */
class EnchantingTest extends ServerTest {

    /**
     * A one-item stack of the type with the enchantment at the level, used for axes and enchanted
     * books alike.
     */
    private ItemStack enchanted(Material type, int level) {
        ItemStack item = new ItemStack(type);
        WoodCutterEnchantment.apply(item, level);
        return item;
    }

    @Test
    void enchantingTableGivesItAtTheConfiguredCostAndChance() throws Exception {
        // The enchantment is offered only on the option whose cost matches level, here 30; chance
        // 100 takes randomness out of it.
        settings(Map.of("level", 30, "chance", 100));
        Player alex = join("Alex");
        // Enough experience levels for any offered option.
        alex.setLevel(100);
        assertTrue(storedLevel(ItemHost.enchant(alex, new ItemStack(Material.IRON_AXE), 2, 30)) > 0);
        // The 20-level option doesn't match the configured cost of 30, so nothing is added.
        assertEquals(0, storedLevel(ItemHost.enchant(alex, new ItemStack(Material.IRON_AXE), 1, 20)), "another option's cost");
        assertEquals(0, storedLevel(ItemHost.enchant(alex, new ItemStack(Material.DIAMOND_SWORD), 2, 30)), "no axe");

        ItemStack book = ItemHost.enchant(alex, new ItemStack(Material.BOOK), 2, 30);
        // The book's type is read only after one server tick.
        server.tick(1);
        assertEquals(Material.ENCHANTED_BOOK, book.getType());
        assertTrue(storedLevel(book) > 0, "the enchanted book keeps it");

        // The permission is given back before chance drops to 0, so the last check fails on the
        // chance alone.
        alex.setPermission("woodcutter.use", false);
        assertEquals(0, storedLevel(ItemHost.enchant(alex, new ItemStack(Material.IRON_AXE), 2, 30)));
        alex.setPermission("woodcutter.use", true);
        settings(Map.of("chance", 0));
        assertEquals(0, storedLevel(ItemHost.enchant(alex, new ItemStack(Material.IRON_AXE), 2, 30)));
    }

    @Test
    void anvilCombinesLevelsAndGrindstoneRemovesIt() throws Exception {
        Player alex = join("Alex");
        // A level-1 axe and a level-1 book give level 2, and the axe stays the result.
        ItemStack axe = ItemHost.anvil(alex, enchanted(Material.IRON_AXE, 1), enchanted(Material.ENCHANTED_BOOK, 1));
        assertEquals(Material.IRON_AXE, axe.getType());
        assertEquals(2, storedLevel(axe));
        assertEquals(3, storedLevel(ItemHost.anvil(alex, enchanted(Material.IRON_AXE, 2), enchanted(Material.IRON_AXE, 2))));
        // Two books combine just as axes do.
        assertEquals(2, storedLevel(ItemHost.anvil(alex, enchanted(Material.ENCHANTED_BOOK, 1), enchanted(Material.ENCHANTED_BOOK, 1))));
        assertEquals(3, storedLevel(ItemHost.anvil(alex, new ItemStack(Material.IRON_AXE), enchanted(Material.ENCHANTED_BOOK, 3))),
                "unequal levels keep the higher one");
        // Capped at levels.max; lower on the right, a book onto an axe-less slot or other axe types: no result.
        assertNull(ItemHost.anvil(alex, enchanted(Material.IRON_AXE, 3), enchanted(Material.ENCHANTED_BOOK, 3)));
        // The lower level may not be on the right-hand side.
        assertNull(ItemHost.anvil(alex, enchanted(Material.IRON_AXE, 2), enchanted(Material.ENCHANTED_BOOK, 1)));
        assertNull(ItemHost.anvil(alex, enchanted(Material.ENCHANTED_BOOK, 1), enchanted(Material.IRON_AXE, 1)));
        assertNull(ItemHost.anvil(alex, enchanted(Material.IRON_AXE, 1), enchanted(Material.DIAMOND_AXE, 1)));
        assertNull(ItemHost.anvil(alex, new ItemStack(Material.STICK), enchanted(Material.ENCHANTED_BOOK, 1)));
        // 3 and 3 would make 4, refused above; with levels.max at 5 the same pair now gives 4.
        settings(Map.of("levels.max", 5));
        assertEquals(4, storedLevel(ItemHost.anvil(alex, enchanted(Material.IRON_AXE, 3), enchanted(Material.ENCHANTED_BOOK, 3))));

        // A null second slot: the grindstone strips the level, and any lore line naming WoodCutter
        // goes with it.
        ItemStack ground = ItemHost.grindstone(alex, enchanted(Material.IRON_AXE, 2), null);
        assertEquals(Material.IRON_AXE, ground.getType());
        assertEquals(0, storedLevel(ground));
        assertTrue(ground.getItemMeta().getLore() == null
                || ground.getItemMeta().getLore().stream().noneMatch(line -> line.contains("WoodCutter")));
        ItemStack books = enchanted(Material.ENCHANTED_BOOK, 1);
        books.setAmount(2);
        // Books in the lower slot come back as plain books with the amount kept: 2 in, 2 out.
        ItemStack plain = ItemHost.grindstone(alex, null, books);
        assertEquals(Material.BOOK, plain.getType());
        assertEquals(2, plain.getAmount());
        // Two enchanted axes together give no grindstone result.
        assertNull(ItemHost.grindstone(alex, enchanted(Material.IRON_AXE, 1), enchanted(Material.IRON_AXE, 1)));
    }

    @Test
    void tradesAndChestLootOfferBooks() throws Exception {
        // Chances of 100 make each source certain; levels.max 1 pins the level to 1, so the price
        // is 10 emeralds.
        settings(Map.of("sources.librarian", 100, "sources.wandering-trader", 100, "sources.loot", 100,
                "sources.price", 10, "levels.max", 1));
        Location spot = new Location(world, 5, 64, 5);
        // The plain trade handed in; a result other than paper shows it was replaced.
        MerchantRecipe paper = new MerchantRecipe(new ItemStack(Material.PAPER), 4);
        paper.addIngredient(new ItemStack(Material.EMERALD));

        Villager librarian = world.spawn(spot, Villager.class);
        librarian.setProfession(Villager.Profession.LIBRARIAN);
        MerchantRecipe trade = ItemHost.acquireTrade(librarian, paper);
        assertEquals(Material.ENCHANTED_BOOK, trade.getResult().getType());
        assertEquals(1, storedLevel(trade.getResult()));
        // First ingredient is emeralds at price times level, second a book.
        assertEquals(10, trade.getIngredients().getFirst().getAmount(), "price per level");
        assertEquals(Material.EMERALD, trade.getIngredients().getFirst().getType());
        assertEquals(Material.BOOK, trade.getIngredients().get(1).getType());
        // The replaced trade is the one the librarian holds at index 0.
        assertEquals(trade.getResult(), librarian.getRecipe(0).getResult());

        Villager farmer = world.spawn(spot, Villager.class);
        farmer.setProfession(Villager.Profession.FARMER);
        // A farmer is no source, so the paper trade passes through unchanged.
        assertEquals(Material.PAPER, ItemHost.acquireTrade(farmer, paper).getResult().getType());

        settings(Map.of("sources.price", 100, "levels.max", 3));
        // Price 100 times a level of at least 1 is over a stack, so the emerald amount is held at
        // 64.
        MerchantRecipe expensive = ItemHost.acquireTrade(world.spawn(spot, WanderingTrader.class), paper);
        assertTrue(storedLevel(expensive.getResult()) > 0);
        assertEquals(64, expensive.getIngredients().getFirst().getAmount(), "at most a stack");

        // Chance 0 turns the same librarian back to the plain trade.
        settings(Map.of("sources.librarian", 0));
        assertEquals(Material.PAPER, ItemHost.acquireTrade(librarian, paper).getResult().getType());

        Player alex = join("Alex");
        // Chest loot gets one book appended after the existing bread.
        List<ItemStack> loot = ItemHost.loot(alex, spot, List.of(new ItemStack(Material.BREAD)));
        assertEquals(2, loot.size());
        assertEquals(Material.BREAD, loot.getFirst().getType());
        assertTrue(storedLevel(loot.get(1)) > 0);
        // The zombie drop table gets no book, only the bread.
        assertEquals(1, ItemHost.loot(alex, spot, "entities/zombie", List.of(new ItemStack(Material.BREAD))).size());
    }
}
