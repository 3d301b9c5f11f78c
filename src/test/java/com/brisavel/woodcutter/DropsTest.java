/*
 * Checks what a cut yields and takes with it, and how the leaves left behind decay. Logs, bonus
 * logs and experience go either to the inventory or to the ground. Vines and a bee nest go with
 * the tree, and the nest's bees turn on the player. Settings decide which blocks count as logs and
 * which items count as axes. Leaves then decay in two timed passes, where placed logs and leaves
 * hold out and the forester-luck perk drops lucky items.
 */
package com.brisavel.woodcutter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brisavel.woodcutter.enchantments.WoodCutterEnchantment;

import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Beehive;
import org.bukkit.block.Block;
import org.bukkit.entity.Bee;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import standin.WorldHost;

/** J13 what a cut drops and takes, J14 fast leaf decay. */
class DropsTest extends ServerTest {

    @Override
    protected void beforeStart() throws Exception {
        // Saves data before the server starts; the leaf test relies on Veteran having the
        // forester-luck perk.
        savedVeteran();
    }

    /**
     * Counts leaves in a 7 × 7 area around the trunk from y 60 to 89.
     */
    private int leaves(int x, int z) {
        int found = 0;
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                for (int y = 60; y < 90; y++) {
                    if (Tag.LEAVES.isTagged(world.getBlockAt(x + dx, y, z + dz).getType())) found++;
                }
            }
        }
        return found;
    }

    /**
     * The blocks sit on dirt at y 63 and run from y 64 upwards, all at z 0.
     */
    private void column(int x, Material type, int height) {
        world.getBlockAt(x, 63, 0).setType(Material.DIRT);
        for (int y = 64; y < 64 + height; y++) world.getBlockAt(x, y, 0).setType(type);
    }

    @Test
    void logsBonusLogsAndExperienceGoToTheInventoryOrTheGround() throws Exception {
        settings(Map.of("animation.enabled", false, "drops-to-inventory", true, "bonus-drops.chance", 100,
                "experience-drops.per-log", 1));
        Player alex = woodcutter("Alex", 1);
        alex.breakBlock(tree(0, 0, 6));
        // Six cut logs plus five bonus logs go straight to the inventory, and none drop.
        assertEquals(6 + 5, held(alex, Material.OAK_LOG));
        assertEquals(0, dropped(Material.OAK_LOG));
        server.tick(1);
        // Experience arrives one tick later, at one point per log.
        assertEquals(6, alex.getTotalExperience());

        settings(Map.of("drops-to-inventory", false, "bonus-drops.chance", 0));
        alex.breakBlock(tree(10, 0, 6));
        assertEquals(6, dropped(Material.OAK_LOG));
        server.tick(1);
        assertEquals(6, world.getEntitiesByClass(ExperienceOrb.class).stream().mapToInt(ExperienceOrb::getExperience).sum());
        // The orbs hold six points, and the player total stays at 6 because none of them was
        // picked up.
        assertEquals(6, alex.getTotalExperience());
    }

    @Test
    void vinesAndABeeNestGoWithTheTreeAndItsBeesGetAngry() throws Exception {
        settings(Map.of("animation.enabled", false, "bees.drop-nest", true));
        Player alex = woodcutter("Alex", 1);
        Block bottom = tree(0, 0, 6);
        // A vine strand hangs beside the trunk, down to y 62 below the tree's base.
        for (int y = 62; y <= 64; y++) world.getBlockAt(1, y, 0).setType(Material.VINE);
        Block nest = world.getBlockAt(0, 65, -1);
        nest.setType(Material.BEE_NEST);
        Location hive = nest.getLocation();
        ((Beehive) nest.getState()).addEntity(world.spawn(hive.clone().add(0, 1, 0), Bee.class));
        world.spawn(hive.clone().add(3, 0, 0), Bee.class, bee -> bee.setHive(hive));

        alex.breakBlock(bottom);
        for (int y = 62; y <= 64; y++) assertEquals(Material.AIR, world.getBlockAt(1, y, 0).getType());
        assertEquals(Material.AIR, nest.getType());
        assertEquals(1, dropped(Material.BEE_NEST));
        List<Bee> bees = List.copyOf(world.getEntitiesByClass(Bee.class));
        // The bee from inside and the outside bee make two, and both are angry at Alex.
        assertEquals(2, bees.size());
        for (Bee bee : bees) {
            assertTrue(bee.getAnger() > 0);
            assertSame(alex, bee.getTarget());
        }
    }

    @Test
    void configuredLogsAndHugeMushroomsDecideWhatIsCut() throws Exception {
        settings(Map.of("animation.enabled", false, "extra-logs", List.of("*_planks"), "excluded-logs", List.of("birch_log")));
        Player alex = woodcutter("Alex", 1);
        column(0, Material.OAK_PLANKS, 4);
        alex.breakBlock(world.getBlockAt(0, 64, 0));
        // The *_planks pattern adds planks to the logs, so the whole plank column is cut.
        assertEquals(0, count(Material.OAK_PLANKS, 0, 0));
        WorldHost.tree(world, 10, 64, 0, "birch", 5);
        alex.breakBlock(world.getBlockAt(10, 64, 0));
        // birch_log is excluded, so only the broken birch log goes and four remain.
        assertEquals(4, count(Material.BIRCH_LOG, 10, 0));

        for (int x : new int[]{20, 30}) {
            column(x, Material.MUSHROOM_STEM, 4);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) world.getBlockAt(x + dx, 68, dz).setType(Material.RED_MUSHROOM_BLOCK);
            }
        }
        alex.breakBlock(world.getBlockAt(20, 64, 0));
        // Without the mushrooms setting, only the broken stem goes.
        assertEquals(3, count(Material.MUSHROOM_STEM, 20, 0));
        settings(Map.of("mushrooms", true));
        alex.breakBlock(world.getBlockAt(30, 64, 0));
        assertEquals(0, count(Material.MUSHROOM_STEM, 30, 0));
        // With mushrooms on, the stem and the 3 × 3 cap above it are cut; the check looks at one
        // corner of the cap.
        assertEquals(0, count(Material.RED_MUSHROOM_BLOCK, 31, 1));
    }

    @Test
    void customAxesListDecidesWhatCuts() throws Exception {
        settings(Map.of("animation.enabled", false, "custom-axes.only", true, "custom-axes.items", List.of("minecraft:shears")));
        Player alex = woodcutter("Alex", 1);
        alex.breakBlock(tree(0, 0, 5));
        // With custom-axes.only and shears as the only listed item, the player's usual axe breaks
        // just one log.
        assertEquals(4, count(Material.OAK_LOG, 0, 0));
        ItemStack shears = new ItemStack(Material.SHEARS);
        WoodCutterEnchantment.apply(shears, 1);
        alex.getInventory().setItemInMainHand(shears);
        alex.breakBlock(tree(10, 0, 5));
        // Enchanted shears from the list fell the whole tree.
        assertEquals(0, count(Material.OAK_LOG, 10, 0));
    }

    @Test
    void leavesDecayInTwoPassesWithLuckyDropsAndPersistentLeavesStay() throws Exception {
        settings(Map.of("animation.enabled", false, "skill.perks.forester-luck", 100, "skill.lucky-drops", List.of("golden_apple")));
        Player veteran = woodcutter("Veteran", 1);
        Block bottom = tree(0, 0, 5);
        // A placed log at the side holds the near leaves until it is broken; a placed leaf never decays.
        assertTrue(WorldHost.place(veteran, world.getBlockAt(2, 68, 0), Material.OAK_LOG));
        // The placed leaf never decays.
        assertTrue(WorldHost.place(veteran, world.getBlockAt(0, 70, 0), Material.OAK_LEAVES));
        int before = leaves(0, 0);

        veteran.breakBlock(bottom);
        assertEquals(Material.AIR, world.getBlockAt(0, 68, 0).getType());
        // Right after the cut, no leaves have decayed yet.
        assertEquals(before, leaves(0, 0));
        server.tick(41);
        // After 41 ticks the first pass has run: leaves far from the placed log are gone, and
        // those next to it remain.
        assertEquals(Material.AIR, world.getBlockAt(-2, 67, 0).getType());
        assertEquals(Material.OAK_LEAVES, world.getBlockAt(2, 67, 0).getType());
        int afterFirst = leaves(0, 0);
        assertTrue(afterFirst < before && afterFirst > 1, afterFirst + " of " + before);
        // With forester-luck at 100, every decayed leaf drops one golden apple.
        assertEquals(before - afterFirst, dropped(Material.GOLDEN_APPLE));

        veteran.breakBlock(world.getBlockAt(2, 68, 0));
        server.tick(60);
        // After the placed log is broken, a second pass clears everything except the placed leaf.
        assertEquals(1, leaves(0, 0));
        assertEquals(Material.OAK_LEAVES, world.getBlockAt(0, 70, 0).getType());
        // Every decayed leaf has dropped an apple, which accounts for all leaves but the placed
        // one.
        assertEquals(before - 1, dropped(Material.GOLDEN_APPLE));
    }
}
