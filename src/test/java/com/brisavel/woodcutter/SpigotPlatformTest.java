package com.brisavel.woodcutter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.brisavel.woodcutter.platform.Platform;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import standin.ItemHost;

/** J30 on Spigot (-Dwoodcutter.platform=spigot, its own JVM): help, a cut, the menu, action bar and title. */
class SpigotPlatformTest extends ServerTest {

    @Test
    void helpCutMenuActionBarAndTitleOnSpigot() throws Exception {
        // Only in the Spigot JVM (pom.xml); -Dtest=... would also run it in the Paper one.
        assumeTrue("spigot".equals(System.getProperty(Platform.PROPERTY)));
        assertEquals("spigot", Platform.get().name());
        Player player = woodcutter("Alex", 1);
        player.setOp(true);
        server.dispatchCommand(player, "woodcutter");
        assertTrue(player.clicks().contains("/woodcutter toggle"), player.clicks().toString());
        assertTrue(player.clicks().contains("/woodcutter reload"));
        assertTrue(player.chat().stream().anyMatch(line -> line.startsWith("/woodcutter toggle - Turn tree felling on or off")),
                player.chat().toString());

        // A cut: the tree topples with the Timber! subtitle, the skill xp shows in the action bar.
        settings(Map.of("animation.mode", "topple"));
        player.breakBlock(tree(3, 0, 6));
        assertEquals(0, count(Material.OAK_LOG, 3, 0));
        assertTrue(player.titles().contains(" / Timber!"), player.titles().toString());
        assertTrue(player.actionBars().getLast().startsWith("+12 woodcutting XP"), player.actionBars().toString());
        server.tick(300);
        assertEquals(6, world.getEntitiesByClass(Item.class).stream()
                .filter(item -> item.getItemStack().getType() == Material.OAK_LOG).count());

        // The menu: named items with lore; a click toggles felling without moving anything.
        server.dispatchCommand(player, "woodcutter menu");
        Inventory menu = player.getOpenInventory().getTopInventory();
        ItemMeta toggle = menu.getItem(11).getItemMeta();
        assertEquals("WoodCutter is on", toggle.getDisplayName().replaceAll("§.", ""));
        assertEquals("Click to turn tree felling on or off.", toggle.getLore().getFirst().replaceAll("§.", ""));
        ItemHost.click(player, 11, false);
        assertEquals("WoodCutter is off", menu.getItem(11).getItemMeta().getDisplayName().replaceAll("§.", ""));
        assertEquals(Material.DIAMOND_AXE, player.getInventory().getItemInMainHand().getType());
        assertTrue(!player.getInventory().contains(Material.BARRIER) && menu.getItem(11).getType() == Material.BARRIER);
        player.closeInventory();
        player.breakBlock(tree(-3, 0, 6));
        assertEquals(5, count(Material.OAK_LOG, -3, 0));
    }
}
