/*
 * Drives the /woodcutter menu through ItemHost clicks and drags, then checks slot icons, page
 * titles and the values written to config.yml. The main page toggles the player's own cutting,
 * while an admin's settings page and its animation sub-page change config keys. On these pages a
 * reset takes two clicks and slot 49 goes back one page. Snapshots of the menu and the player's
 * inventory, taken before stray clicks and compared after, show that nothing moves.
 */
package com.brisavel.woodcutter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import standin.ItemHost;

/** J5 /woodcutter menu: pages, settings written to config.yml, reset, back; clicks never move items. */
class MenuTest extends ServerTest {

    private Inventory menu(Player player) {
        // The top view of the open inventory is the menu; the bottom is the player's own.
        return player.getOpenInventory().getTopInventory();
    }

    private static String title(Player player) {
        // Strips each colour code, a § and the one character after it, so titles compare as plain
        // text.
        return player.getOpenInventory().getTitle().replaceAll("§.", "");
    }

    private Material at(Player player, int slot) {
        ItemStack item = menu(player).getItem(slot);
        // An empty slot gives null rather than AIR.
        return item == null ? null : item.getType();
    }

    private static ItemStack[] snapshot(Inventory inventory) {
        // Clones each stack, so later changes to the live items can't alter the snapshot.
        return Arrays.stream(inventory.getContents()).map(item -> item == null ? null : item.clone()).toArray(ItemStack[]::new);
    }

    /** The setting as saved in plugins/WoodCutter/config.yml. */
    private Object saved(String key) {
        // Reads the file from disk each time, so it shows what was saved, under the config
        // section, not the plugin's in-memory copy.
        return YamlConfiguration.loadConfiguration(dataFile("config.yml")).get("config." + key);
    }

    @Test
    void mainPageTogglesAndNeverMovesItems() throws Exception {
        Player alex = woodcutter("Alex", 1);
        // The console gets a refusal instead of a menu.
        assertTrue(console("woodcutter menu").contains("Only players can use this command."));
        server.dispatchCommand(alex, "woodcutter menu");
        assertEquals("WoodCutter", title(alex));
        assertEquals(27, menu(alex).getSize());
        assertEquals(Material.DIAMOND_AXE, at(alex, 11));
        assertEquals(Material.EXPERIENCE_BOTTLE, at(alex, 13));
        assertEquals(Material.GOLDEN_HELMET, at(alex, 15));
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, at(alex, 26), "no settings item for players");

        assertFalse(ItemHost.click(alex, 11, false));
        // The axe at 11 turned this player's cutting off, shown now as a barrier.
        assertEquals(Material.BARRIER, at(alex, 11));
        alex.closeInventory();
        settings(Map.of("animation.enabled", false));
        alex.breakBlock(tree(0, 0, 6));
        // With cutting off only the struck log goes: 6 minus 1 leaves 5.
        assertEquals(5, count(Material.OAK_LOG, 0, 0), "toggled off in the menu: one log breaks");

        server.dispatchCommand(alex, "woodcutter menu");
        // The toggle is still off after the menu is reopened.
        assertEquals(Material.BARRIER, at(alex, 11));
        ItemStack[] shown = snapshot(menu(alex));
        ItemStack[] own = snapshot(alex.getInventory());
        assertFalse(ItemHost.click(alex, 26, false), "a non-admin's click on the settings slot does nothing");
        assertFalse(ItemHost.click(alex, 4, true));
        // 27 + 27 is a slot past the 27-slot menu, inside the player's own inventory view.
        assertFalse(ItemHost.click(alex, 27 + 27, false), "the player's own items are locked too");
        assertFalse(ItemHost.drag(alex, Map.of(5, new ItemStack(Material.DIRT))));
        assertEquals("WoodCutter", title(alex));
        // The stray clicks and the drag changed neither inventory, and the page stayed open.
        assertArrayEquals(shown, snapshot(menu(alex)));
        assertArrayEquals(own, snapshot(alex.getInventory()));

        assertFalse(ItemHost.click(alex, 11, false));
        assertEquals(Material.DIAMOND_AXE, at(alex, 11));
        server.dispatchCommand(alex, "woodcutter toggle");
        // The command reporting now disabled proves the second menu click had turned cutting back
        // on.
        assertTrue(alex.chat().getLast().contains("now disabled"), "the menu toggle had turned it back on");
    }

    @Test
    void settingsPageWritesConfigAndResetsInTwoClicks() throws Exception {
        Player admin = join("Admin");
        admin.setOp(true);
        server.dispatchCommand(admin, "woodcutter menu");
        // As op, slot 26 holds the comparator that opens settings.
        assertEquals(Material.COMPARATOR, at(admin, 26));
        ItemHost.click(admin, 26, false);
        assertEquals("WoodCutter settings", title(admin));
        assertEquals(54, menu(admin).getSize());

        // Fast leaf decay is the second setting: icon at 11, its dye at 20.
        assertEquals(Material.OAK_LEAVES, at(admin, 11));
        assertEquals(Material.LIME_DYE, at(admin, 20));
        // Lime dye marks the setting on; the click saves false and the dye turns gray.
        ItemHost.click(admin, 20, false);
        assertEquals(false, saved("fast-leaf-decay"));
        assertEquals(Material.GRAY_DYE, at(admin, 20));
        // Require sneaking (index 9) sits in the second row: icon 31, dye 40.
        ItemHost.click(admin, 31, false);
        // Clicking the icon toggles the setting just as its dye does.
        assertEquals(true, saved("require-sneaking"));
        // The loaded config has the change too, so the write was followed by a reload.
        assertTrue(plugin.getConfigData().getBoolean("require-sneaking"));

        // Slot 45 is reset: the first click arms it, the second restores defaults.
        ItemHost.click(admin, 45, false);
        assertEquals(false, saved("fast-leaf-decay"), "the first reset click only arms it");
        ItemHost.click(admin, 45, false);
        // Defaults are back: fast leaf decay true, require sneaking false.
        assertEquals(true, saved("fast-leaf-decay"));
        assertEquals(false, saved("require-sneaking"));
        assertEquals(Material.LIME_DYE, at(admin, 20));

        // An admin who lost the permission can't change settings from an open page.
        admin.setOp(false);
        // With op removed the click is ignored and the saved value stays true.
        ItemHost.click(admin, 11, false);
        assertEquals(true, saved("fast-leaf-decay"));
        admin.setOp(true);

        // Slot 49 returns to the main page.
        ItemHost.click(admin, 49, false);
        assertEquals("WoodCutter", title(admin));
    }

    @Test
    void animationPageTogglesChoicesNumbersAndSteps() throws Exception {
        Player admin = join("Admin");
        admin.setOp(true);
        server.dispatchCommand(admin, "woodcutter menu");
        ItemHost.click(admin, 26, false);
        // Slot 53 of the settings page opens the animation page.
        ItemHost.click(admin, 53, false);
        assertEquals("Tree animation", title(admin));

        ItemHost.click(admin, 11, false);
        assertEquals(false, saved("animation.enabled"));
        // Numbers: a click raises, a right click lowers, never below the minimum.
        ItemHost.click(admin, 15, false);
        // 2 raised to 3, shown also as the stack size at 24; three right clicks would reach 0 but
        // stop at 1.
        assertEquals(3, saved("animation.blocks-per-tick"));
        assertEquals(3, menu(admin).getItem(24).getAmount());
        ItemHost.click(admin, 24, true);
        ItemHost.click(admin, 24, true);
        ItemHost.click(admin, 24, true);
        assertEquals(1, saved("animation.blocks-per-tick"));

        // Choices: a click steps forward, a right click back, both wrap around.
        ItemHost.click(admin, 13, true);
        // A right click on the mode from the default layers gives topple.
        assertEquals("topple", saved("animation.mode"));
        // Options of the other mode become filler panes and topple's appear, such as the physics
        // anvil at 28.
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, at(admin, 15), "layers-only option hidden in topple mode");
        assertEquals(Material.ANVIL, at(admin, 28));
        // Physics starts at rigid: two clicks give fall-apart then simple, and a right click on
        // its value at 37 steps back to fall-apart.
        ItemHost.click(admin, 28, false);
        assertEquals("fall-apart", saved("animation.topple.physics"));
        ItemHost.click(admin, 28, false);
        assertEquals("simple", saved("animation.topple.physics"));
        ItemHost.click(admin, 37, true);
        assertEquals("fall-apart", saved("animation.topple.physics"));

        // Changing an option disarms a pending reset.
        ItemHost.click(admin, 45, false);
        // The reset armed at 45 is disarmed by this change, so the next 45 click only arms again
        // and the one after resets.
        ItemHost.click(admin, 31, false);
        assertEquals(false, saved("animation.topple.knockback"));
        ItemHost.click(admin, 45, false);
        assertEquals("topple", saved("animation.mode"));
        ItemHost.click(admin, 45, false);
        assertEquals("layers", saved("animation.mode"));
        // Every animation value returns to its default, the ones changed earlier too.
        assertEquals(true, saved("animation.enabled"));
        assertEquals(2, saved("animation.blocks-per-tick"));
        assertEquals("rigid", saved("animation.topple.physics"));
        assertEquals(true, saved("animation.topple.knockback"));

        // Back on the animation page goes one level up, to settings.
        ItemHost.click(admin, 49, false);
        assertEquals("WoodCutter settings", title(admin));
    }
}
