/*
 * Checks the topple animation on a six-log oak at x 3 over a grass floor laid before each test.
 * The tree falls as block displays, drops its logs when it lands, floats or sinks in water, and
 * hurts what it falls on. logItems collects where oak log items lie, and landedAway counts those
 * past the stump within a strip around the trunk's z. clearItems empties the world between rounds,
 * so each count starts from zero.
 */
package com.brisavel.woodcutter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J17 topple animation: the tree at x 3 falls toward +x, away from a player at the origin. */
class ToppleTest extends ServerTest {

    @BeforeEach
    void ground() throws Exception {
        // Grass at y 63 from x -4 to 16 and z -8 to 8 gives the tree ground to land on in every
        // direction tested.
        for (int x = -4; x <= 16; x++) {
            for (int z = -8; z <= 8; z++) world.getBlockAt(x, 63, z).setType(Material.GRASS_BLOCK);
        }
        settings(Map.of("animation.mode", "topple"));
    }

    private List<Location> logItems() {
        return world.getEntitiesByClass(Item.class).stream()
                .filter(item -> item.getItemStack().getType() == Material.OAK_LOG).map(Entity::getLocation).toList();
    }

    private long landedAway(List<Location> logs) {
        // Beyond x 4.5, which is past the stump block spanning x 3 to 4, and within 1.5 of the
        // trunk's centre z of 0.5.
        return logs.stream().filter(at -> at.getX() > 4.5 && Math.abs(at.getZ() - 0.5) < 1.5).count();
    }

    private void clearItems() {
        world.getEntitiesByClass(Item.class).forEach(Entity::remove);
    }

    @Test
    void everyPhysicsFallsAsDisplaysAndDropsTheLogsWhereTheTreeLands() throws Exception {
        Player player = woodcutter("Alex", 1);
        // Each physics mode fells a fresh tree at the same spot, after the previous round's
        // displays have gone and its items have been cleared.
        for (String physics : List.of("simple", "rigid", "fall-apart")) {
            settings(Map.of("animation.topple.physics", physics));
            player.breakBlock(tree(3, 0, 6));
            assertFalse(world.getEntitiesByClass(BlockDisplay.class).isEmpty(), physics);
            assertEquals(0, count(Material.OAK_LOG, 3, 0), physics);
            // The cut logs' items wait for the landing.
            assertEquals(0, landedAway(logItems()), physics);
            // Before landing, at most the broken log's own item exists.
            assertTrue(logItems().size() <= 1, physics);
            // 300 ticks lets every mode finish its fall.
            server.tick(300);
            assertTrue(world.getEntitiesByClass(BlockDisplay.class).isEmpty(), physics);
            assertEquals(6, logItems().size(), physics);
            // The five cut above the broken one; the broken log's own item drops at the stump.
            assertTrue(landedAway(logItems()) >= 5, physics + " " + logItems());
            clearItems();
        }
        // One Timber! subtitle per felled tree, three in all.
        assertEquals(3, player.titles().stream().filter(" / Timber!"::equals).count());
        assertTrue(world.sounds().stream().anyMatch(sound -> sound.startsWith("block.wood.fall")));
    }

    @Test
    void dropsFallWhereTheLogsStoodOrIntoTheInventory() throws Exception {
        settings(Map.of("animation.topple.drops-where-it-lands", false, "animation.topple.timber", false));
        Player player = woodcutter("Alex", 1);
        player.breakBlock(tree(3, 0, 6));
        List<Location> logs = logItems();
        assertEquals(6, logs.size());
        // Without landing drops, all six items appear at once inside the trunk's column, x 3 to 4
        // and z 0 to 1.
        assertTrue(logs.stream().allMatch(at -> at.getX() >= 3 && at.getX() <= 4 && at.getZ() >= 0 && at.getZ() <= 1), logs.toString());
        server.tick(300);
        // Waiting changes nothing: the same locations appear in the same order.
        assertEquals(logs, logItems());
        // With timber off, no subtitle is shown.
        assertTrue(player.titles().isEmpty());
        clearItems();

        // Drops to the inventory win over landing drops.
        settings(Map.of("animation.topple.drops-where-it-lands", true, "drops-to-inventory", true));
        player.breakBlock(tree(3, 0, 6));
        server.tick(300);
        assertTrue(logItems().isEmpty());
        assertTrue(player.getInventory().containsAtLeast(new ItemStack(Material.OAK_LOG), 6));
    }

    @Test
    void treesFloatOnWaterOnlyWhenEnabled() throws Exception {
        // A pool four blocks deep (y 60 to 63) on a stone floor at y 59 spans x 4 to 14 and z -3
        // to 3, covering the fall path.
        for (int x = 4; x <= 14; x++) {
            for (int z = -3; z <= 3; z++) {
                for (int y = 60; y <= 63; y++) world.getBlockAt(x, y, z).setType(Material.WATER);
                world.getBlockAt(x, 59, z).setType(Material.STONE);
            }
        }
        Player player = woodcutter("Alex", 1);
        for (boolean floating : List.of(true, false)) {
            // Falling apart, every log floats (or sinks) on its own.
            settings(Map.of("animation.topple.physics", "fall-apart", "animation.topple.float-on-water", floating));
            int before = world.sounds().size();
            player.breakBlock(tree(3, 0, 6));
            server.tick(300);
            // All but the broken log's item, which lies at the stump.
            List<Location> landed = logItems().stream().filter(at -> at.getX() > 4 || at.getY() < 64).toList();
            assertEquals(5, landed.size(), landed.toString());
            boolean splashed = world.sounds().subList(before, world.sounds().size()).stream()
                    .anyMatch(sound -> sound.startsWith("entity.generic.splash"));
            // A splash sound after this cut is heard exactly when floating is on.
            assertEquals(floating, splashed);
            // Floating logs stay at the surface (y 64), sinking ones go down to the stone.
            assertTrue(landed.stream().allMatch(at -> floating ? at.getY() > 63 : at.getY() < 62), landed.toString());
            clearItems();
        }
    }

    @Test
    void theFallingTreeHurtsAndPushesWhatItHitsButNotTheFellerOrArmorStands() throws Exception {
        // Facing: the tree falls the way the player looks (+x), onto the player and two others.
        settings(Map.of("animation.topple.direction", "facing", "animation.topple.damage", 3));
        Player player = woodcutter("Alex", 1);
        // A yaw of -90 faces +x, so the tree falls over the player at x 5.5, the stand at 6.5 and
        // the mob at 7.5.
        player.teleport(new Location(world, 5.5, 64, 0.5, -90, 0));
        LivingEntity mob = world.spawn(new Location(world, 7.5, 64, 0.5), LivingEntity.class);
        ArmorStand stand = world.spawn(new Location(world, 6.5, 64, 0.5), ArmorStand.class);
        player.breakBlock(tree(3, 0, 6));
        server.tick(300);

        assertEquals(5, landedAway(logItems()), logItems().toString());
        // 20 health minus the 3 damage; the feller is credited as the damager, and the push points
        // up and along +x.
        assertEquals(17, mob.getHealth());
        assertSame(player, mob.getLastDamager());
        assertTrue(mob.getVelocity().getX() > 0 && mob.getVelocity().getY() > 0, mob.getVelocity().toString());
        // The feller and the armor stand keep full health and a zero velocity.
        assertEquals(20, player.getHealth());
        assertNull(player.getLastDamager());
        assertEquals(new Vector(), player.getVelocity());
        assertEquals(20, stand.getHealth());
        assertEquals(new Vector(), stand.getVelocity());
    }
}
