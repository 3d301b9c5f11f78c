// Stand-in for the server's vanilla side of items: clicks, drags, enchanting, anvil, grindstone, trades and loot around the events.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareGrindstoneEvent;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.view.AnvilView;
import org.bukkit.loot.LootTable;

public final class ItemHost {
    private ItemHost() {
    }

    // A shift click: if not cancelled, the clicked item moves to the other inventory.
    public static boolean click(Player player, int rawSlot, boolean right) {
        InventoryView view = player.getOpenInventory();
        Inventory clicked = view.getInventory(rawSlot);
        // Only the two shift click types are raised, and an uncancelled click moves the item with
        // addItem instead of the vanilla shift-click slot rules.
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, right ? ClickType.SHIFT_RIGHT : ClickType.SHIFT_LEFT);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        ItemStack item = clicked == null ? null : clicked.getItem(view.convertSlot(rawSlot));
        if (item != null) {
            Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
            Map<Integer, ItemStack> leftover = other.addItem(item.clone());
            clicked.setItem(view.convertSlot(rawSlot), leftover.isEmpty() ? null : leftover.get(0));
        }
        return true;
    }

    public static boolean drag(Player player, Map<Integer, ItemStack> slots) {
        InventoryView view = player.getOpenInventory();
        InventoryDragEvent event = new InventoryDragEvent(view, slots.keySet());
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        slots.forEach(view::setItem);
        return true;
    }

    public static ItemStack enchant(Player player, ItemStack item, int button, int levelCost) {
        Inventory table = new SimpleInventory(null, InventoryType.ENCHANTING, 2, null);
        table.setItem(0, item);
        ItemStack inTable = table.getItem(0);
        boolean creative = player.getGameMode() == GameMode.CREATIVE;
        if (inTable == null || !creative && player.getLevel() < levelCost) return inTable;
        ItemStack before = inTable.clone();
        EnchantItemEvent event = new EnchantItemEvent(player, new InventoryView(player, table), inTable, levelCost,
                offer(inTable, button, levelCost));
        Bukkit.getPluginManager().callEvent(event);
        Map<Enchantment, Integer> enchants = event.getEnchantsToAdd();
        if (event.isCancelled() || enchants.isEmpty() && inTable.isSimilar(before)) return inTable;
        if (inTable.getType() == Material.BOOK) {
            ItemStack book = new ItemStack(Material.ENCHANTED_BOOK, inTable.getAmount());
            book.setItemMeta(inTable.getItemMeta());
            EnchantmentStorageMeta meta = (EnchantmentStorageMeta) book.getItemMeta();
            enchants.forEach((enchantment, level) -> meta.addStoredEnchant(enchantment, level, true));
            book.setItemMeta(meta);
            table.setItem(0, book);
        } else {
            ItemMeta meta = inTable.getItemMeta();
            enchants.forEach((enchantment, level) -> meta.addEnchant(enchantment, level, true));
            inTable.setItemMeta(meta);
        }
        // Only levels are taken here, button 0 costing 1. Unlike vanilla, no lapis is consumed
        // from the table's second slot.
        if (!creative) player.setLevel(player.getLevel() - (button + 1));
        return table.getItem(0);
    }

    private static Map<Enchantment, Integer> offer(ItemStack item, int button, int levelCost) {
        List<Enchantment> candidates = new ArrayList<>();
        for (Enchantment enchantment : Registry.ENCHANTMENT) {
            if (enchantment.canEnchantItem(item)) candidates.add(enchantment);
        }
        Map<Enchantment, Integer> offer = new LinkedHashMap<>();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // This is not the vanilla enchanting roll: it picks 1 + button / 2 distinct applicable
        // enchantments at random. Levels scale with cost, so cost 10 with max level 5 gives
        // ceil(50 / 30) = 2, and cost 30 gives 5.
        for (int i = 0; i < 1 + button / 2 && !candidates.isEmpty(); i++) {
            Enchantment enchantment = candidates.remove(random.nextInt(candidates.size()));
            int level = (int) Math.ceil(Math.max(1, levelCost) * enchantment.getMaxLevel() / 30.0);
            offer.put(enchantment, Math.max(1, Math.min(enchantment.getMaxLevel(), level)));
        }
        return offer;
    }

    public static ItemStack anvil(Player player, ItemStack left, ItemStack right) {
        Inventory anvil = new SimpleInventory(null, InventoryType.ANVIL, 3, null);
        anvil.setItem(0, left);
        anvil.setItem(1, right);
        // The event starts with no result, and no vanilla repair or combine result is computed, so
        // the output is whatever listeners set.
        PrepareAnvilEvent event = new PrepareAnvilEvent(new AnvilView(player, anvil), null);
        Bukkit.getPluginManager().callEvent(event);
        anvil.setItem(2, event.getResult());
        return event.getResult();
    }

    public static ItemStack grindstone(Player player, ItemStack upper, ItemStack lower) {
        Inventory grindstone = new SimpleInventory(null, InventoryType.GRINDSTONE, 3, null);
        grindstone.setItem(0, upper);
        grindstone.setItem(1, lower);
        // As with the anvil, no vanilla grindstone result is computed, and slot 2 holds only what
        // listeners set.
        PrepareGrindstoneEvent event = new PrepareGrindstoneEvent(new InventoryView(player, grindstone), null);
        Bukkit.getPluginManager().callEvent(event);
        grindstone.setItem(2, event.getResult());
        return event.getResult();
    }

    public static MerchantRecipe acquireTrade(Entity villagerOrTrader, MerchantRecipe recipe) {
        AbstractVillager merchant = (AbstractVillager) villagerOrTrader;
        VillagerAcquireTradeEvent event = new VillagerAcquireTradeEvent(merchant, recipe);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        List<MerchantRecipe> recipes = new ArrayList<>(merchant.getRecipes());
        recipes.add(event.getRecipe());
        merchant.setRecipes(recipes);
        return event.getRecipe();
    }

    public static List<ItemStack> loot(Player player, Location chest, List<ItemStack> loot) {
        return loot(player, chest, "chests/simple_dungeon", loot);
    }

    public static List<ItemStack> loot(Player player, Location chest, String table, List<ItemStack> loot) {
        // The player and chest location are ignored, and the loot is the caller's list, not rolled
        // from the named table.
        LootGenerateEvent event = new LootGenerateEvent(new LootTable(NamespacedKey.fromString(table)), loot);
        Bukkit.getPluginManager().callEvent(event);
        return event.isCancelled() ? List.of() : event.getLoot();
    }
}
