/*
 * Checks when breaking a log fells the whole tree and when it breaks that log alone. The tests
 * cover how many logs a cut may take, each refusal (toggle, sneaking, permission, world, a
 * cancelled event, missing leaves, a worn axe, costs, cooldown) and the marks that placed logs
 * leave in the chunk data. Most tests turn the animation off so the world is final right after the
 * break. The last test shows the axe-saver perk sparing a saved veteran's axe.
 */
package com.brisavel.woodcutter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brisavel.woodcutter.events.WoodCutterEvent;

import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import standin.WorldHost;

/** J12 cutting a tree, J22 placed logs, J24 the axe-saver perk. */
class CuttingTest extends ServerTest {

    @Override
    protected void beforeStart() throws Exception {
        // Saves data before the server starts; the axe-saver test expects Veteran to be treated
        // differently from Rookie.
        savedVeteran();
    }

    /** Breaks the bottom log of a new five-log oak at x and returns how many of its logs went. */
    private int fell(Player player, int x) {
        player.breakBlock(tree(x, 0, 5));
        return 5 - count(Material.OAK_LOG, x, 0);
    }

    /** A trunk of logs on dirt, without leaves. */
    private void column(int x, int z, int height) {
        // The dirt under the trunk is at y 63, so the logs run from y 64 up to 63 + height.
        world.getBlockAt(x, 63, z).setType(Material.DIRT);
        for (int y = 64; y < 64 + height; y++) world.getBlockAt(x, y, z).setType(Material.OAK_LOG);
    }

    /**
     * Puts y + 2048 above bit 8 and the chunk-local x and z in the two low nibbles. For (50, 64,
     * 0): 2112 << 8 = 540672, 50 & 15 = 2 gives 32, so the result is 540704. This must match the
     * layout the plugin stores in chunk data.
     */
    private static int packed(int x, int y, int z) {
        return ((y + 2048) << 8) | ((x & 15) << 4) | (z & 15);
    }

    /**
     * Returns null when the chunk holds no array under that key.
     */
    private int[] marks(Chunk chunk, String key) {
        return chunk.getPersistentDataContainer().get(new NamespacedKey(plugin, key), PersistentDataType.INTEGER_ARRAY);
    }

    private static boolean marked(int[] marks, int position) {
        // A missing array counts as no mark at all.
        return marks != null && IntStream.of(marks).anyMatch(mark -> mark == position);
    }

    private static int damage(Player player) {
        // The item meta of an axe is expected to be Damageable; the value is the durability used
        // so far.
        return ((Damageable) player.getInventory().getItemInMainHand().getItemMeta()).getDamage();
    }

    /**
     * Cancels every WoodCutterEvent while cancel is true. It stays registered for the rest of the
     * test, so clearing the field is what lets later cuts through.
     */
    public static class Canceller implements Listener {
        boolean cancel = true;

        @EventHandler
        public void onCut(WoodCutterEvent event) {
            event.setCancelled(cancel);
        }
    }

    @Test
    void cutsItsOwnTreeNotTheNeighbourUpToMaxBlocks() throws Exception {
        settings(Map.of("animation.enabled", false));
        Player alex = woodcutter("Alex", 1);
        tree(2, 0, 6);
        alex.breakBlock(tree(0, 0, 6));
        // The whole tree goes, while the neighbour two blocks away keeps all six logs.
        assertEquals(0, count(Material.OAK_LOG, 0, 0));
        assertEquals(6, count(Material.OAK_LOG, 2, 0));

        // The limit is maxblocks plus one block per level. Alex at 1 gets 2 + 1 = 3 of 12, Bea at
        // 3 gets 2 + 3 = 5, and the maxblocks.6 permission lifts Alex to 6 + 1 = 7.
        settings(Map.of("maxblocks", 2, "levels.additional-blocks", 1));
        alex.breakBlock(tree(10, 0, 12));
        assertEquals(12 - 3, count(Material.OAK_LOG, 10, 0));
        Player bea = woodcutter("Bea", 3);
        bea.breakBlock(tree(20, 0, 12));
        assertEquals(12 - 5, count(Material.OAK_LOG, 20, 0));
        alex.setPermission("woodcutter.maxblocks.6", true);
        alex.breakBlock(tree(30, 0, 12));
        assertEquals(12 - 7, count(Material.OAK_LOG, 30, 0));

        // A trunk under a slab of 2250 branch logs: a permission of 5000 still cuts only 2000.
        alex.setPermission("woodcutter.maxblocks.5000", true);
        ItemStack axe = alex.getInventory().getItemInMainHand();
        ItemMeta meta = axe.getItemMeta();
        // An unbreakable axe keeps durability from cutting the large fell short.
        meta.setUnbreakable(true);
        axe.setItemMeta(meta);
        alex.getInventory().setItemInMainHand(axe);
        column(60, 0, 7);
        for (int x = 53; x <= 67; x++) {
            for (int y = 71; y <= 80; y++) {
                // The slab is 15 × 10 × 15 = 2250 logs resting on the seven-log trunk at y 64 to
                // 70.
                for (int z = -7; z <= 7; z++) world.getBlockAt(x, y, z).setType(Material.OAK_LOG);
            }
        }
        alex.breakBlock(world.getBlockAt(60, 64, 0));
        int left = 0;
        for (int x = 53; x <= 67; x++) {
            for (int z = -7; z <= 7; z++) left += count(Material.OAK_LOG, x, z);
        }
        // Seven trunk logs plus 2250 slab logs, minus the broken log and 2000 cut, leaves 4256.
        assertEquals(7 + 2250 - 1 - 2000, left);
    }

    @Test
    void refusedCutsBreakOnlyTheOneLog() throws Exception {
        settings(Map.of("animation.enabled", false));
        Player alex = woodcutter("Alex", 1);
        server.dispatchCommand(alex, "woodcutter toggle");
        // Each toggle flips the setting, so the second one turns cutting back on.
        assertEquals(1, fell(alex, 0));
        server.dispatchCommand(alex, "woodcutter toggle");
        assertEquals(5, fell(alex, 10));

        settings(Map.of("require-sneaking", true));
        assertEquals(1, fell(alex, 20));
        alex.setSneaking(true);
        assertEquals(5, fell(alex, 30));

        alex.setPermission("woodcutter.use", false);
        assertEquals(1, fell(alex, 40));
        alex.setPermission("woodcutter.use", true);

        // W*LD covers this test's world and disables cutting there, while world_* does not.
        settings(Map.of("disabled-worlds", List.of("W*LD")));
        assertEquals(1, fell(alex, 50));
        settings(Map.of("disabled-worlds", List.of("world_*")));
        assertEquals(5, fell(alex, 60));

        Canceller canceller = new Canceller();
        server.getPluginManager().registerEvents(canceller, plugin);
        assertEquals(1, fell(alex, 70));
        canceller.cancel = false;

        settings(Map.of("require-leaves", true));
        // With require-leaves, a bare column loses only the broken log, while the leafy tree below
        // falls whole.
        column(80, 0, 5);
        alex.breakBlock(world.getBlockAt(80, 64, 0));
        assertEquals(4, count(Material.OAK_LOG, 80, 0));
        assertEquals(5, fell(alex, 90));

        ItemStack axe = alex.getInventory().getItemInMainHand();
        Damageable meta = (Damageable) axe.getItemMeta();
        // The worn axe has two uses left, too few for a five-log tree, so only one log breaks and
        // a warning is shown.
        meta.setDamage(Material.DIAMOND_AXE.getMaxDurability() - 2);
        axe.setItemMeta(meta);
        alex.getInventory().setItemInMainHand(axe);
        assertEquals(1, fell(alex, 100));
        assertTrue(alex.actionBars().contains("Your axe is almost broken!"));
        // The axe is still held afterwards, so the refused cut did not break it.
        assertEquals(Material.DIAMOND_AXE, alex.getInventory().getItemInMainHand().getType());
    }

    @Test
    void costsAreCheckedAndTakenAndTheCooldownStarts() throws Exception {
        // Money costs nothing here: without Vault there is no economy and the cut goes on.
        settings(Map.of("animation.enabled", false, "costs.hunger", 4, "costs.experience", 2, "costs.money", 5,
                "delay.enabled", true, "delay.time", 30));
        Player alex = woodcutter("Alex", 1);
        alex.setFoodLevel(3);
        alex.setLevel(5);
        // 3 food is below the cost of 4, so the cut is refused.
        assertEquals(1, fell(alex, 0));
        assertTrue(alex.actionBars().getLast().contains("too hungry"), alex.actionBars().toString());
        alex.setFoodLevel(20);
        alex.setLevel(1);
        assertEquals(1, fell(alex, 10));
        assertEquals("You need 2 experience levels to fell this tree.", alex.actionBars().getLast());
        // The refused cut takes no food.
        assertEquals(20, alex.getFoodLevel());

        alex.setLevel(5);
        assertEquals(5, fell(alex, 20));
        assertEquals(16, alex.getFoodLevel());
        // The paid cut costs 4 food (20 to 16) and 2 levels (5 to 3).
        assertEquals(3, alex.getLevel());
        assertTrue(alex.actionBars().getLast().startsWith("+10 woodcutting XP"), alex.actionBars().toString());

        assertEquals(1, fell(alex, 30));
        // The cut above started the 30-second cooldown, so the next tree is refused.
        assertEquals("You can fell a tree again in 30 seconds.", alex.actionBars().getLast());
        alex.setPermission("woodcutter.delay.10", true);
        // The woodcutter.delay.10 permission shortens the cooldown to 10 seconds.
        assertEquals(1, fell(alex, 40));
        assertEquals("You can fell a tree again in 10 seconds.", alex.actionBars().getLast());
        alex.setPermission("woodcutter.bypass.delay", true);
        assertEquals(5, fell(alex, 50));
        // Bypassing the delay allows the cut, which charges hunger again (16 to 12).
        assertEquals(12, alex.getFoodLevel());
    }

    @Test
    void placedLogsAreMarkedAndNotCutUntilBrokenOrGrownOver() throws Exception {
        settings(Map.of("animation.enabled", false));
        Player alex = woodcutter("Alex", 1);
        Chunk chunk = world.getBlockAt(50, 64, 0).getChunk();
        world.getBlockAt(50, 63, 0).setType(Material.DIRT);
        // Each placed log is recorded in its chunk's "placed" array.
        for (int y = 64; y < 68; y++) assertTrue(WorldHost.place(alex, world.getBlockAt(50, y, 0), Material.OAK_LOG));
        assertTrue(marked(marks(chunk, "placed"), packed(50, 64, 0)));
        alex.breakBlock(world.getBlockAt(50, 64, 0));
        // The placed bottom log breaks alone, and its mark goes with it while the log above keeps
        // its own.
        assertEquals(3, count(Material.OAK_LOG, 50, 0));
        assertFalse(marked(marks(chunk, "placed"), packed(50, 64, 0)));
        assertTrue(marked(marks(chunk, "placed"), packed(50, 65, 0)));

        // A mark under the old key counts too and moves to the new key.
        Chunk other = world.getBlockAt(40, 64, 0).getChunk();
        other.getPersistentDataContainer().set(new NamespacedKey(plugin, "placed_logs"), PersistentDataType.INTEGER_ARRAY,
                new int[]{packed(40, 65, 0)});
        alex.breakBlock(tree(40, 0, 5));
        // Only the marked log at y 65 survives the cut, and its mark moves from the old key to
        // "placed".
        assertEquals(1, count(Material.OAK_LOG, 40, 0));
        assertEquals(Material.OAK_LOG, world.getBlockAt(40, 65, 0).getType());
        assertNull(marks(other, "placed_logs"));
        assertTrue(marked(marks(other, "placed"), packed(40, 65, 0)));

        // A tree growing over a marked spot is natural again.
        assertTrue(WorldHost.place(alex, world.getBlockAt(60, 65, 0), Material.OAK_LOG));
        world.getBlockAt(60, 65, 0).setType(Material.AIR);
        world.getBlockAt(60, 63, 0).setType(Material.DIRT);
        world.getBlockAt(60, 64, 0).setType(Material.OAK_SAPLING);
        // Growing a tree over the spot clears the old mark, so the whole tree falls.
        assertTrue(WorldHost.grow(world.getBlockAt(60, 64, 0), alex));
        assertFalse(marked(marks(world.getBlockAt(60, 64, 0).getChunk(), "placed"), packed(60, 65, 0)));
        alex.breakBlock(world.getBlockAt(60, 64, 0));
        assertEquals(0, count(Material.OAK_LOG, 60, 0));

        settings(Map.of("destroy-fake-trees", true));
        // With destroy-fake-trees, the rest of the placed column now falls as one.
        alex.breakBlock(world.getBlockAt(50, 65, 0));
        assertEquals(0, count(Material.OAK_LOG, 50, 0));
    }

    @Test
    void axeSaverAtFullChanceSparesTheAxe() throws Exception {
        settings(Map.of("animation.enabled", false, "skill.perks.axe-saver", 100));
        Player rookie = woodcutter("Rookie", 1);
        rookie.breakBlock(tree(0, 0, 6));
        // Without the perk's saved progress, Rookie's axe takes one point of wear for each of the
        // six logs.
        assertEquals(6, damage(rookie));
        Player veteran = woodcutter("Veteran", 1);
        veteran.breakBlock(tree(10, 0, 6));
        assertEquals(0, count(Material.OAK_LOG, 10, 0));
        assertEquals(0, damage(veteran));
    }
}
