/*
 * Checks the woodcutting skill from cut to file. Breaking a tree awards xp per log, passes levels,
 * announces new perks and unlocks, and shows an action bar and a title; level rewards then run as
 * console commands one tick later. Levels are written to levels.yml and read back after a restart.
 * beforeStart seeds levels.yml with one stored player, Old, whose entry must survive the plugin's
 * own saves. The restarted flag keeps that seed from overwriting the saved file when the second
 * test starts the server again.
 */
package com.brisavel.woodcutter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** J23 skill: xp per log, levels, perks, unlocks, level-up message, title and rewards; levels.yml. */
class SkillTest extends ServerTest {

    private boolean restarted;

    @Override
    protected void beforeStart() throws Exception {
        if (restarted) return;
        saved("levels.yml", "players:\n  00000000-0000-0000-0000-000000000001:\n    name: Old\n    xp: 40\n    trees: 2\n");
    }

    @Test
    void cuttingGivesXpLevelsPerksUnlocksAndRewards() throws Exception {
        // Level 1 costs 100 xp and each next level costs 50 more, so levels 1, 2 and 3 need 100,
        // 250 and 450 xp in total. The reward keyed x must never hand out its stone axe.
        settings(Map.of("animation.enabled", false, "skill.max-level", 4, "skill.xp-per-log", 50,
                "skill.xp-first-level", 100, "skill.xp-increase", 50, "skill.unlocks.drops-to-inventory", 2, "skill.perks.bonus-drops", 0,
                "skill.rewards", List.of("1: woodcutter give %player% book", "2: /woodcutter give %player% netherite_axe %level%",
                        "x: woodcutter give %player% stone_axe", "3: woodcutter give %player% golden_axe")));
        Player alex = woodcutter("Alex", 1);
        // Six logs at 50 xp: 300 xp jumps from level 0 past 100 and 250 to level 2.
        alex.breakBlock(tree(0, 0, 6));
        // The felled logs drop (the broken log's own drop comes after the level-up, so it may go either way).
        assertTrue(dropped(Material.OAK_LOG) >= 5, "drops-to-inventory not unlocked yet");
        int inventoryLogs = held(alex, Material.OAK_LOG);
        // 300 xp minus the 250 needed for level 2 leaves 50 of the 200 that level 3 costs.
        assertEquals("+300 woodcutting XP (level 2: 50/200)", alex.actionBars().getLast());
        assertTrue(alex.chat().contains("[WoodCutter] Your woodcutting skill has reached level 2!"));
        assertTrue(alex.chat().contains("- Max logs: +30"), String.join("\n", alex.chat()));
        assertTrue(alex.chat().contains("- Axe saver: 12.5% chance to take no damage"));
        assertTrue(alex.chat().contains("- Unlocked: drops go into your inventory"));
        assertEquals("Level 2 / Woodcutting skill", alex.titles().getLast());

        // The rewards of both passed levels run as console commands in a task.
        assertEquals(0, held(alex, Material.ENCHANTED_BOOK));
        // One tick runs the reward task: the book for level 1, and the slash-prefixed level 2
        // command whose netherite axe stores the %level% value of 2.
        server.tick(1);
        assertEquals(1, held(alex, Material.ENCHANTED_BOOK));
        ItemStack axe = Arrays.stream(alex.getInventory().getContents())
                .filter(item -> item != null && item.getType() == Material.NETHERITE_AXE).findFirst().orElseThrow();
        assertEquals(2, storedLevel(axe));
        assertEquals(0, held(alex, Material.STONE_AXE) + held(alex, Material.GOLDEN_AXE));

        // Level 2 unlocked drops-to-inventory; four more logs reach level 3 (450 xp).
        int chat = alex.chat().size();
        alex.breakBlock(tree(10, 0, 4));
        // Four logs at 50 xp each bring the total to 500, past 450; with drops-to-inventory now
        // unlocked, all four logs go to Alex.
        assertEquals(inventoryLogs + 4, held(alex, Material.OAK_LOG));
        List<String> news = alex.chat().subList(chat, alex.chat().size());
        assertTrue(news.contains("[WoodCutter] Your woodcutting skill has reached level 3!"));
        assertFalse(news.contains("- Unlocked: drops go into your inventory"), "only new perks and unlocks are announced");
        server.tick(1);
        assertEquals(1, held(alex, Material.GOLDEN_AXE));
        // Only level 3's golden axe is new; the level 1 book is not given again.
        assertEquals(1, held(alex, Material.ENCHANTED_BOOK));

        settings(Map.of("skill.enabled", false));
        int bars = alex.actionBars().size();
        int ground = dropped(Material.OAK_LOG);
        alex.breakBlock(tree(20, 0, 4));
        assertEquals(bars, alex.actionBars().size(), "no xp while the skill is off");
        // With the skill off, the unlock lapses too, so the four logs fall to the ground.
        assertEquals(ground + 4, dropped(Material.OAK_LOG), "unlocks need the skill on");
    }

    @Test
    void levelsAreSavedAtomicallyAndReadAtTheNextStart() throws Exception {
        // With default skill settings, the six-log tree earns the 12 xp checked below.
        settings(Map.of("animation.enabled", false));
        Player alex = woodcutter("Alex", 1);
        alex.breakBlock(tree(0, 0, 6));
        String before = Files.readString(dataFile("levels.yml").toPath());

        // A save that cannot write its temporary file leaves levels.yml as it was; the next save retries.
        Files.createDirectory(dataFile("levels.yml.tmp").toPath());
        // 5 * 60 * 20 is 6000 ticks, five minutes at 20 ticks per second, long enough for a timed
        // save.
        server.tick(5 * 60 * 20);
        assertEquals(before, Files.readString(dataFile("levels.yml").toPath()));
        Files.delete(dataFile("levels.yml.tmp").toPath());
        server.tick(5 * 60 * 20);
        // The retried save writes through the temporary file and leaves none behind.
        assertFalse(dataFile("levels.yml.tmp").exists());
        YamlConfiguration levels = YamlConfiguration.loadConfiguration(dataFile("levels.yml"));
        String id = "players." + alex.getUniqueId();
        assertEquals("Alex", levels.getString(id + ".name"));
        assertEquals(12, levels.getLong(id + ".xp"));
        assertEquals(1, levels.getLong(id + ".trees"));
        // The player seeded by beforeStart is kept next to Alex.
        assertEquals(40, levels.getLong("players.00000000-0000-0000-0000-000000000001.xp"));

        server.shutdown();
        // Set before restarting, so beforeStart keeps the saved levels.yml instead of writing the
        // seed over it.
        restarted = true;
        startServer();
        assertTrue(console("woodcutter level alex").contains("Alex has woodcutting level 0 (12/100 XP to the next level)."));
        // The lookup finds Alex from the lowercase alex, and Old ranks first with 40 xp against
        // Alex's 12.
        assertTrue(console("woodcutter top").contains("#1 Old - level 0 (40 XP, 2 trees)"));
    }
}
