/*
 * Checks that a cut replants saplings at the trunk base, either free or taken from the player's
 * inventory, and that replanted saplings are marked in their chunk's persistent data and guarded
 * until they grow. A listener that cancels sapling placement covers the case where planting is
 * refused and the sapling comes back. Each cut is followed by a server tick before the ground is
 * read.
 */
package com.brisavel.woodcutter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import standin.WorldHost;

/** J15 replanting. */
class ReplantTest extends ServerTest {

    /**
     * The chunk's integer array under the saplings key; the tests expect it null once the marked
     * sapling has grown or been broken.
     */
    private int[] marks(Block block) {
        return block.getChunk().getPersistentDataContainer().get(new NamespacedKey(plugin, "saplings"), PersistentDataType.INTEGER_ARRAY);
    }

    /**
     * Cancels every sapling placement, so any replant attempt is refused.
     */
    public static class NoSaplings implements Listener {
        @EventHandler
        public void onPlace(BlockPlaceEvent event) {
            if (Tag.SAPLINGS.isTagged(event.getBlockPlaced().getType())) event.setCancelled(true);
        }
    }

    @Test
    void replantsFreeOrFromTheInventoryAndRefundsACancelledPlacement() throws Exception {
        settings(Map.of("animation.enabled", false, "replant.enabled", true, "replant.free", true));
        Player alex = woodcutter("Alex", 1);
        alex.breakBlock(tree(0, 0, 5));
        // The sapling is read only after one tick.
        server.tick(1);
        assertEquals(Material.OAK_SAPLING, world.getBlockAt(0, 64, 0).getType());

        settings(Map.of("replant.free", false));
        alex.breakBlock(tree(10, 0, 5));
        server.tick(1);
        // Not free and no sapling held: nothing is planted.
        assertEquals(Material.AIR, world.getBlockAt(10, 64, 0).getType());
        alex.getInventory().addItem(new ItemStack(Material.OAK_SAPLING, 2));
        alex.breakBlock(tree(20, 0, 5));
        server.tick(1);
        assertEquals(Material.OAK_SAPLING, world.getBlockAt(20, 64, 0).getType());
        // Two held, one planted.
        assertEquals(1, held(alex, Material.OAK_SAPLING));

        server.getPluginManager().registerEvents(new NoSaplings(), plugin);
        alex.breakBlock(tree(30, 0, 5));
        server.tick(1);
        // The cancelled placement leaves the spot empty and the count still 1, so the sapling
        // taken was given back.
        assertEquals(Material.AIR, world.getBlockAt(30, 64, 0).getType());
        assertEquals(1, held(alex, Material.OAK_SAPLING));
    }

    @Test
    void aTwoByTwoTrunkGetsFourSaplings() throws Exception {
        settings(Map.of("animation.enabled", false, "replant.enabled", true, "replant.free", true));
        // Builds a 2x2 trunk of 6 logs on dirt by hand, with no leaves.
        for (int x = 0; x <= 1; x++) {
            for (int z = 0; z <= 1; z++) {
                world.getBlockAt(x, 63, z).setType(Material.DIRT);
                for (int y = 64; y < 70; y++) world.getBlockAt(x, y, z).setType(Material.OAK_LOG);
            }
        }
        woodcutter("Alex", 1).breakBlock(world.getBlockAt(0, 64, 0));
        // Three ticks pass before the four columns are read.
        server.tick(3);
        for (int x = 0; x <= 1; x++) {
            for (int z = 0; z <= 1; z++) {
                assertEquals(0, count(Material.OAK_LOG, x, z));
                // One sapling on each of the four trunk columns.
                assertEquals(Material.OAK_SAPLING, world.getBlockAt(x, 64, z).getType());
            }
        }
    }

    @Test
    void aProtectedSaplingBreaksOnlyAfterItGrewOrWithProtectionOff() throws Exception {
        settings(Map.of("animation.enabled", false, "replant.enabled", true, "replant.free", true, "replant.protect", true));
        Player alex = woodcutter("Alex", 1);
        alex.breakBlock(tree(0, 0, 5));
        server.tick(1);
        Block sapling = world.getBlockAt(0, 64, 0);
        // Breaking the protected sapling fails; it stays and the action bar says why.
        assertFalse(alex.breakBlock(sapling));
        assertEquals(Material.OAK_SAPLING, sapling.getType());
        assertEquals("This sapling was replanted by WoodCutter and can't be broken.", alex.actionBars().getLast());
        assertNotNull(marks(sapling));

        // Growing it clears the chunk mark, after which it breaks normally.
        assertTrue(WorldHost.grow(sapling, alex));
        assertNull(marks(sapling));
        assertTrue(alex.breakBlock(sapling));

        // In another chunk, as the grown tree's cut replanted a protected sapling again.
        alex.breakBlock(tree(20, 0, 5));
        server.tick(1);
        Block second = world.getBlockAt(20, 64, 0);
        // x 20 lies in another 16-block chunk than x 0, so this sapling has its own mark.
        assertNotNull(marks(second));
        settings(Map.of("replant.protect", false));
        // With protection off the marked sapling breaks, and breaking it clears the mark.
        assertTrue(alex.breakBlock(second));
        assertEquals(Material.AIR, second.getType());
        assertNull(marks(second));
    }
}
