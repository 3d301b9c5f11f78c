/*
 * Records sapling positions per chunk in the chunk's persistent data under the "saplings" key, as
 * an ascending int array of PlacedLogs.pack values. isPlanted, mark and unmark each read the array
 * through positions and binary-search it, so every write has to keep it sorted and without
 * duplicates: mark inserts at the search's insertion point and unmark cuts out the found slot.
 */
package com.brisavel.woodcutter.woodcutting;

import com.brisavel.woodcutter.WoodCutter;

import java.util.Arrays;

import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Keeps track of planted saplings.
 * <p>
 * Same format as {@link PlacedLogs} - a sorted integer array in the chunk's PDC.
 */
public final class PlantedSaplings {

    private PlantedSaplings() {
    }

    private static NamespacedKey key() {
        return new NamespacedKey(WoodCutter.getInstance(), "saplings");
    }

    private static int[] positions(PersistentDataContainer data) {
        int[] saved = data.get(key(), PersistentDataType.INTEGER_ARRAY);
        // A chunk without the key reads as an empty array, so the binary searches below need no
        // null check.
        return saved == null ? new int[0] : saved;
    }

    /**
     * Whether the block's position is saved as a planted sapling.
     */
    public static boolean isPlanted(Block block) {
        return Arrays.binarySearch(positions(block.getChunk().getPersistentDataContainer()), PlacedLogs.pack(block)) >= 0;
    }

    static void mark(Block block) {
        PersistentDataContainer data = block.getChunk().getPersistentDataContainer();
        int[] saved = positions(data);

        int index = Arrays.binarySearch(saved, PlacedLogs.pack(block));
        if (index >= 0) {
            return;
        }
        // On a miss binarySearch returns minus the insertion point minus one: with saved [10, 30]
        // and a packed 20 it returns -2, giving insert 1 and the new array [10, 20, 30].
        int insert = -index - 1;
        int[] positions = new int[saved.length + 1];
        System.arraycopy(saved, 0, positions, 0, insert);
        positions[insert] = PlacedLogs.pack(block);
        System.arraycopy(saved, insert, positions, insert + 1, saved.length - insert);
        data.set(key(), PersistentDataType.INTEGER_ARRAY, positions);
    }

    /**
     * Removes the block's position; the key is dropped once no position is left.
     */
    public static void unmark(Block block) {
        PersistentDataContainer data = block.getChunk().getPersistentDataContainer();
        int[] saved = positions(data);

        int index = Arrays.binarySearch(saved, PlacedLogs.pack(block));
        if (index < 0) {
            return;
        }
        int[] positions = new int[saved.length - 1];
        System.arraycopy(saved, 0, positions, 0, index);
        System.arraycopy(saved, index + 1, positions, index, saved.length - index - 1);

        if (positions.length == 0) {
            data.remove(key());
        } else {
            data.set(key(), PersistentDataType.INTEGER_ARRAY, positions);
        }
    }

}
