/*
 * Checks chopping, where a player who hits a log of a tree breaks it more slowly and sees the
 * progress. The slowdown is read as an attribute modifier under the plugin's "chopping" key on
 * block break speed. The chopping helper also asserts that the modifier and a boss bar always
 * appear and vanish together. The tests cover how the slowdown is sized and capped, what ends it,
 * the cases that never start it, and the action bar as the other place for the progress.
 */
package com.brisavel.woodcutter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.Test;
import standin.WorldHost;

/** J18 chopping: a player hitting a log of a tree breaks it slower, with the progress shown. */
class ChoppingTest extends ServerTest {

    /**
     * Looks the modifier up by its key and returns null while no chop is under way.
     */
    private AttributeModifier modifier(Player player) {
        return player.getAttribute(Attribute.BLOCK_BREAK_SPEED).getModifier(new NamespacedKey(plugin, "chopping"));
    }

    private boolean chopping(Player player) {
        boolean slowed = modifier(player) != null;
        // Fails at once if only one of the two is present, so every call also proves that they
        // start and stop together.
        assertEquals(slowed, !player.bossBars().isEmpty(), "modifier and boss bar go together");
        return slowed;
    }

    @Test
    void hittingATreeSlowsBreakingUntilBreakAbortLookingAwayOrQuit() throws Exception {
        settings(Map.of("chopping.slowdown-per-log", 10));
        Player player = woodcutter("Alex", 1);
        Block log = tree(3, 0, 6);
        WorldHost.hit(player, log);
        // 6 logs at 10% each: 1.6 times as long, so the speed is multiplied by 1 / 1.6.
        assertEquals(1 / 1.6 - 1, modifier(player).getAmount(), 1e-9);
        assertEquals(AttributeModifier.Operation.MULTIPLY_SCALAR_1, modifier(player).getOperation());
        BossBar bar = player.bossBars().getFirst();
        // Removes the § colour codes so that only the visible title is compared.
        assertEquals("Chopping a tree of 6 logs", bar.getTitle().replaceAll("§.", ""));
        server.tick(3);
        // After three ticks of hitting, the bar has moved off zero.
        assertTrue(bar.getProgress() > 0);
        player.breakBlock(log);
        assertFalse(chopping(player));
        assertTrue(bar.getPlayers().isEmpty());

        Block other = tree(-3, 0, 6);
        WorldHost.hit(player, other);
        assertTrue(chopping(player));
        WorldHost.abort(player, other);
        // Aborting the hit on the log ends the chop just as a break does.
        assertFalse(chopping(player));

        // Five ticks looking elsewhere are forgiven, the sixth ends it.
        WorldHost.hit(player, other);
        server.tick(2);
        // A pitch of −90 points the view straight up, away from the log.
        player.setRotation(0, -90);
        server.tick(5);
        assertTrue(chopping(player));
        server.tick(1);
        assertFalse(chopping(player));

        WorldHost.hit(player, other);
        assertTrue(chopping(player));
        server.quit(player);
        assertFalse(chopping(player));
    }

    @Test
    void loneLogsCreativePlayersAndRunningCooldownsAreNotSlowed() throws Exception {
        settings(Map.of("chopping.slowdown-per-log", 10, "delay.enabled", true));
        Player player = woodcutter("Alex", 1);
        world.getBlockAt(3, 63, 0).setType(Material.DIRT);
        Block lone = world.getBlockAt(3, 64, 0);
        lone.setType(Material.OAK_LOG);
        WorldHost.hit(player, lone);
        // A single log on dirt is not chopped as a tree.
        assertFalse(chopping(player));

        // A creative hit breaks at once; what counts is whether chopping started before the break.
        List<Boolean> slowedAtBreak = new ArrayList<>();
        server.getPluginManager().registerEvents(new Listener() {
            // LOWEST priority runs this handler before the others on the same break, so it records
            // whether chopping had started by the time the block broke.
            @EventHandler(priority = EventPriority.LOWEST)
            public void onBreak(BlockBreakEvent e) {
                slowedAtBreak.add(modifier(e.getPlayer()) != null || !e.getPlayer().bossBars().isEmpty());
            }
        }, plugin);
        player.setGameMode(GameMode.CREATIVE);
        WorldHost.hit(player, tree(-3, 0, 6));
        // A creative hit breaks the log in the same step, and no slowdown or bar was set up first.
        assertFalse(slowedAtBreak.getFirst());

        // That cut started the cooldown: the next hit shows it instead.
        player.setGameMode(GameMode.SURVIVAL);
        WorldHost.hit(player, tree(0, -3, 6));
        // With delay.enabled, the creative cut above started the cooldown, so this hit is not
        // slowed.
        assertFalse(chopping(player));
        assertTrue(player.actionBars().getLast().startsWith("You can fell a tree again in"), player.actionBars().getLast());
    }

    @Test
    void progressInTheActionBarWithTheSlowdownCapped() throws Exception {
        settings(Map.of("chopping.slowdown-per-log", 100, "chopping.progress", "actionbar"));
        Player player = woodcutter("Alex", 1);
        WorldHost.hit(player, tree(3, 0, 6));
        // 6 logs at 100% would be 7 times as long; max-factor caps it at 3.
        assertEquals(1 / 3.0 - 1, modifier(player).getAmount(), 1e-9);
        // With progress set to actionbar, no boss bar is shown, and the modifier alone marks the
        // chop.
        assertTrue(player.bossBars().isEmpty());
        server.tick(2);
        String shown = player.actionBars().getLast();
        // The action bar text is compared exactly, as the title and then 20 bar characters.
        assertEquals("Chopping a tree of 6 logs " + "|".repeat(20), shown);
    }
}
