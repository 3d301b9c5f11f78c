/*
 * Checks the layered fall that follows breaking a log: the rest of the tree goes a few logs per
 * tick, lowest first, and each removed log plays a chop sound and shows a block particle burst. A
 * second case shows that the fall stops when the axe leaves the player's hand or the player quits.
 */
package com.brisavel.woodcutter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** J16 layered animation. */
class AnimationTest extends ServerTest {

    private Material at(int x, int y, int z) {
        return world.getBlockAt(x, y, z).getType();
    }

    @Test
    void layersFallBottomUpBlocksPerTickWithChopEffects() throws Exception {
        settings(Map.of("animation.blocks-per-tick", 3));
        Player player = woodcutter("Alex", 1);
        player.breakBlock(tree(3, 0, 8));

        // The broken log goes, then the three lowest of the seven above it in the same tick.
        assertEquals(Material.AIR, at(3, 67, 0));
        // With eight logs on y 64 to 71 and three per tick, breaking 64 also takes 65 to 67 in the
        // same tick. The first tick takes 68 to 70 and the second takes 71, so the counts read 4,
        // 1 and 0.
        assertEquals(Material.OAK_LOG, at(3, 68, 0));
        assertEquals(4, count(Material.OAK_LOG, 3, 0));
        server.tick(1);
        assertEquals(1, count(Material.OAK_LOG, 3, 0));
        assertEquals(Material.OAK_LOG, at(3, 71, 0));
        server.tick(1);
        assertEquals(0, count(Material.OAK_LOG, 3, 0));
        // All eight logs end up as dropped items, the one the player broke included.
        assertEquals(8, world.getEntitiesByClass(Item.class).stream()
                .filter(item -> item.getItemStack().getType() == Material.OAK_LOG).count());

        // One chop per cut log, heard by the player, rising in pitch as the tree goes.
        List<Double> pitches = player.sounds().stream().filter(sound -> sound.startsWith("block.wood.break"))
                .map(sound -> Double.parseDouble(sound.substring(sound.lastIndexOf(' ') + 1))).toList();
        // Seven chops for eight logs, so only the logs removed by the fall make a chop sound; the
        // pitch is the last word of each sound record.
        assertEquals(7, pitches.size());
        for (int i = 1; i < pitches.size(); i++) assertTrue(pitches.get(i) > pitches.get(i - 1), pitches.toString());
        assertEquals(7, player.particles().stream().filter(particle -> particle.startsWith("BLOCK x20")).count());
    }

    @Test
    void layersStopWhenTheAxeIsPutAwayOrThePlayerLeaves() {
        Player player = woodcutter("Alex", 1);
        player.breakBlock(tree(3, 0, 6));
        player.getInventory().setItemInMainHand(new ItemStack(Material.STICK));
        server.tick(5);
        // Five ticks later three of the six logs still stand, so no further layer fell once a
        // stick replaced the axe.
        assertEquals(3, count(Material.OAK_LOG, 3, 0));

        Player other = woodcutter("Bea", 1);
        Block stump = tree(-3, 0, 6);
        other.breakBlock(stump);
        server.quit(other);
        server.tick(5);
        // The tree of a player who quit keeps its three logs in the same way.
        assertEquals(3, count(Material.OAK_LOG, -3, 0));
    }
}
