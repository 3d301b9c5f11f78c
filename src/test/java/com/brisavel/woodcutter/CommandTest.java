/*
 * Checks the woodcutter subcommands toggle, level, top, enchant and give, each run either as a
 * player or from the console. Before the server starts, a saved levels file holds Ann, Max and ten
 * small entries, so level and top have known data to report. Each test reads the chat lines a
 * command added, or the console reply, and then checks the world, the inventories or the stored
 * enchantment level. Every subcommand is also tried without permission, with bad arguments and
 * from the wrong sender.
 */
package com.brisavel.woodcutter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** J4 toggle, J6 level, J7 top, J9 enchant, J10 give. */
class CommandTest extends ServerTest {

    /** Ann (level 1 of 25, 180 xp), Max (highest level) and ten small entries P1..P10. */
    @Override
    protected void beforeStart() throws Exception {
        // Writes the levels file under a players key, with one block per UUID holding name, xp and
        // trees.
        StringBuilder levels = new StringBuilder("players:\n");
        entry(levels, "Ann", 180, 3);
        entry(levels, "Max", 1_000_000, 50);
        // P1 to P10 get xp 1 to 10, which gives top more than ten entries to cut down.
        for (int i = 1; i <= 10; i++) entry(levels, "P" + i, i, 0);
        // This runs before the server starts, so the plugin reads these levels when it loads.
        saved("levels.yml", levels.toString());
    }

    private static void entry(StringBuilder levels, String name, long xp, long trees) {
        // Builds the same name-based UUID that Bukkit gives an offline player ("OfflinePlayer:"
        // plus the name), so the saved entries match the players who join later.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        levels.append("  ").append(id).append(":\n    name: ").append(name)
                .append("\n    xp: ").append(xp).append("\n    trees: ").append(trees).append('\n');
    }

    /**
     * Counts the chat lines before the command and returns only those it added, joined by
     * newlines.
     */
    private String said(Player player, String command) {
        int before = player.chat().size();
        server.dispatchCommand(player, command);
        return String.join("\n", player.chat().subList(before, player.chat().size()));
    }

    @Test
    void toggleTurnsCuttingOffAndOnPerPlayer() throws Exception {
        // With the animation off, a cut finishes before the next check.
        settings(Map.of("animation.enabled", false));
        Player alex = woodcutter("Alex", 1);
        Player bob = woodcutter("Bob", 1);
        assertTrue(said(alex, "woodcutter toggle").contains("WoodCutter is now disabled."));
        alex.breakBlock(tree(0, 0, 6));
        // A toggled-off player breaks only the log hit, so six logs drop to five.
        assertEquals(5, count(Material.OAK_LOG, 0, 0), "a toggled-off player breaks one log only");
        bob.breakBlock(tree(10, 0, 6));
        assertEquals(0, count(Material.OAK_LOG, 10, 0), "the toggle is per player");

        // Kept in the player's data across a rejoin.
        server.quit(alex);
        // The toggle survives a rejoin: breaking y 65 removes only that log, so the count goes
        // from five to four.
        server.join("Alex");
        alex.breakBlock(world.getBlockAt(0, 65, 0));
        assertEquals(4, count(Material.OAK_LOG, 0, 0));
        assertTrue(said(alex, "woodcutter toggle").contains("WoodCutter is now enabled."));
        alex.breakBlock(world.getBlockAt(0, 66, 0));
        // Once toggled back on, breaking y 66 fells everything left.
        assertEquals(0, count(Material.OAK_LOG, 0, 0));

        assertTrue(console("woodcutter toggle").contains("Only players can use this command."));
        // Taking woodcutter.use away blocks the toggle command itself.
        bob.setPermission("woodcutter.use", false);
        assertTrue(said(bob, "woodcutter toggle").contains("You don't have permission"));
    }

    @Test
    void levelShowsProgressMaxLevelAndOwnPerks() throws Exception {
        // Ann's 180 XP at level 1 reads as 80 of 125, so level 1 starts 100 XP in and needs 125
        // more.
        assertTrue(console("woodcutter level ann").contains("Ann has woodcutting level 1 (80/125 XP to the next level)."));
        assertTrue(console("woodcutter level ann").contains("Trees felled: 3"));
        // Lowercase "ann" and uppercase "MAX" both find their entries, so names are matched
        // without regard to case.
        assertTrue(console("woodcutter level MAX").contains("Max has the highest woodcutting level 25 (1000000 XP)."));
        assertTrue(console("woodcutter level Nobody").contains("no woodcutting skill data for Nobody"));
        assertTrue(console("woodcutter level").contains("Only players can use this command."));

        Player ann = join("Ann");
        String own = said(ann, "woodcutter level");
        assertTrue(own.contains("Ann has woodcutting level 1"));
        // Perks are listed only when a player asks about their own level.
        assertTrue(own.contains("- Max logs: +2"), own);
        Player alex = join("Alex");
        String other = said(alex, "woodcutter level Ann");
        assertTrue(other.contains("Ann has woodcutting level 1"));
        assertFalse(other.contains("Max logs"), "perks are listed for one's own level only");
        // A player with no saved entry reads as level 0 with 0 of 100 XP.
        assertTrue(said(alex, "woodcutter level").contains("Alex has woodcutting level 0 (0/100 XP"));

        settings(Map.of("skill.enabled", false));
        // With skill.enabled false, both level and top answer that the skill is off.
        assertTrue(said(alex, "woodcutter level Ann").contains("The woodcutting skill is turned off."));
        assertTrue(said(alex, "woodcutter top").contains("The woodcutting skill is turned off."));
    }

    @Test
    void topListsTheTenBestByXp() {
        List<String> lines = Arrays.asList(console("woodcutter top").split("\n"));
        assertTrue(lines.getFirst().contains("The best woodcutters:"));
        // Twelve entries exist, but top shows a header and ten rows, so P1 and P2 are left out.
        assertEquals(11, lines.size(), String.join("\n", lines));
        assertEquals("#1 Max - level 25 (1000000 XP, 50 trees)", lines.get(1));
        assertEquals("#2 Ann - level 1 (180 XP, 3 trees)", lines.get(2));
        // The rows are ordered by XP, so P10 with 10 XP ranks third, ahead of P9 to P3.
        assertEquals("#3 P10 - level 0 (10 XP, 0 trees)", lines.get(3));
        assertEquals("#10 P3 - level 0 (3 XP, 0 trees)", lines.get(10));
    }

    @Test
    void enchantEnchantsTheHeldAxeForAdminsOnly() throws Exception {
        Player alex = join("Alex");
        alex.getInventory().setItemInMainHand(new ItemStack(Material.IRON_AXE));
        assertTrue(said(alex, "woodcutter enchant").contains("You don't have permission"));
        assertEquals(0, storedLevel(alex.getInventory().getItemInMainHand()));

        alex.setOp(true);
        // Both 4 and the word "two" are refused, since levels run only from 1 to 3.
        assertTrue(said(alex, "woodcutter enchant 4").contains("The level has to be a number from 1 to 3."));
        assertTrue(said(alex, "woodcutter enchant two").contains("The level has to be a number from 1 to 3."));
        assertTrue(said(alex, "woodcutter enchant 2").contains("The axe in your hand is now enchanted with WoodCutter."));
        ItemStack axe = alex.getInventory().getItemInMainHand();
        assertEquals(Material.IRON_AXE, axe.getType());
        assertEquals(2, storedLevel(axe));
        // The lore shows the enchantment level as a Roman numeral.
        assertTrue(axe.getItemMeta().getLore().stream().anyMatch(line -> line.contains("WoodCutter II")));

        // The enchanted axe now fells trees.
        settings(Map.of("animation.enabled", false));
        // Alex joined without the woodcutter setup, so the enchant is what lets this axe fell all
        // five logs.
        alex.breakBlock(tree(0, 0, 5));
        assertEquals(0, count(Material.OAK_LOG, 0, 0));

        alex.getInventory().setItemInMainHand(new ItemStack(Material.STICK));
        assertTrue(said(alex, "woodcutter enchant").contains("Hold an axe in your main hand"));
        assertEquals(0, storedLevel(alex.getInventory().getItemInMainHand()));
        alex.getInventory().setItemInMainHand(null);
        // An empty main hand gets the same refusal as a stick.
        assertTrue(said(alex, "woodcutter enchant").contains("Hold an axe in your main hand"));
        assertTrue(console("woodcutter enchant").contains("Only players can use this command."));
    }

    @Test
    void giveDeliversBooksAndAxes() {
        Player bob = join("Bob");
        Player alex = join("Alex");
        assertTrue(said(alex, "woodcutter give Bob").contains("You don't have permission"));
        // Every slot of Bob's inventory is still empty after the refused give.
        assertTrue(Arrays.stream(bob.getInventory().getContents()).allMatch(Objects::isNull));

        assertTrue(console("woodcutter give Nobody").contains("Nobody is not online."));
        assertTrue(console("woodcutter give Bob stick").contains("stick is no axe."));
        // A level of 0 is refused just as 4 was.
        assertTrue(console("woodcutter give Bob book 0").contains("The level has to be a number from 1 to 3."));

        assertTrue(console("woodcutter give Bob").contains("Bob has received the WoodCutter item."));
        // The item arrives one tick after the command, so the test ticks before looking at the
        // inventory.
        server.tick(1);
        ItemStack book = bob.getInventory().getItem(0);
        assertNotNull(book);
        assertEquals(Material.ENCHANTED_BOOK, book.getType());
        // Without a type or level, give hands over an enchanted book at level 1.
        assertEquals(1, storedLevel(book));
        assertTrue(bob.chat().contains("[WoodCutter] You have received a WoodCutter book."));

        alex.setOp(true);
        assertTrue(said(alex, "woodcutter give Bob NETHERITE_AXE 3").contains("Bob has received the WoodCutter item."));
        server.tick(1);
        ItemStack axe = bob.getInventory().getItem(1);
        // A named axe type with level 3 lands in the next free slot, slot 1.
        assertEquals(Material.NETHERITE_AXE, axe.getType());
        assertEquals(3, storedLevel(axe));
        assertTrue(bob.chat().contains("[WoodCutter] You have received a WoodCutter axe."));

        // A full inventory: the axe drops at the player's feet instead of getting lost.
        for (int slot = 0; slot < 36; slot++) bob.getInventory().setItem(slot, new ItemStack(Material.DIRT, 64));
        console("woodcutter give Bob axe 2");
        server.tick(1);
        // With only "axe" given, the item is a diamond axe, and here it lies in the world as a
        // dropped entity.
        assertTrue(world.getEntitiesByClass(Item.class).stream().map(Item::getItemStack)
                .anyMatch(item -> item.getType() == Material.DIAMOND_AXE && storedLevel(item) == 2));
    }
}
