package com.brisavel.woodcutter.woodcutting;

import com.brisavel.woodcutter.WoodCutter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Keeps track of the logs players have placed.
 * The positions are stored in the {@link PersistentDataContainer} of the chunk they are located in.
 * <p>
 * The positions are sorted and stored as one single integer array.
 * <p>
 * Every position is packed into one integer: y in the upper bits, position within the chunk in the lowest eight bits.
 * The world is not part of it - the container lies in the chunk and a chunk is always only one world.
 * <p>
 * The array is kept sorted, so that the lookup is a binary search without unboxing.
 */
public final class PlacedLogs {

    private PlacedLogs() {
    }

    private static NamespacedKey key() {
        return new NamespacedKey(WoodCutter.getInstance(), "placed");
    }

    /**
     * The key of the older format.
     * Chunks that still hold it are migrated on access, and the old key is never written again.
     */
    private static NamespacedKey legacyKey() {
        return new NamespacedKey(WoodCutter.getInstance(), "placed_logs");
    }

    static int pack(Block block) {
        // The offset keeps y non-negative, so packed values sort by height.
        return ((block.getY() + 2048) << 8) | ((block.getX() & 15) << 4) | (block.getZ() & 15);
    }

    /**
     * The saved positions in the current format, migrated from the old key if there is one.
     * The merged copy is sorted and deduplicated, so that the binary search can rely on it.
     */
    private static int[] positions(PersistentDataContainer data) {
        int[] saved = data.get(key(), PersistentDataType.INTEGER_ARRAY);
        int[] legacy = data.get(legacyKey(), PersistentDataType.INTEGER_ARRAY);
        if (legacy == null) {
            // With no old key the stored array is returned unchanged, and it is null when nothing
            // was saved.
            return saved;
        }
        // The old positions are copied before the sort, so the array read from the container is
        // not sorted in place.
        int[] positions = saved == null ? legacy.clone() : merge(saved, legacy);
        Arrays.sort(positions);
        // A position stored under both keys is kept once. mark and unmark rely on every position
        // appearing once.
        positions = Arrays.stream(positions).distinct().toArray();
        // The migrated array is written back at once, so later calls take the quick path above.
        data.remove(legacyKey());
        save(data, positions);
        return positions;
    }

    private static int[] merge(int[] a, int[] b) {
        int[] merged = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, merged, a.length, b.length);
        return merged;
    }

    private static void save(PersistentDataContainer data, int[] positions) {
        // An empty list removes the key, so positions later returns null rather than an empty
        // array.
        if (positions.length == 0) {
            data.remove(key());
        } else {
            data.set(key(), PersistentDataType.INTEGER_ARRAY, positions);
        }
    }

    /**
     * A copy. Changes to the returned set are not saved.
     */
    public static Set<Integer> read(Chunk chunk) {
        Set<Integer> positions = new HashSet<>();
        int[] saved = positions(chunk.getPersistentDataContainer());
        if (saved != null) {
            for (int position : saved) {
                positions.add(position);
            }
        }
        return positions;
    }

    /**
     * Whether the block's position is saved in its chunk.
     */
    public static boolean isPlaced(Block block) {
        int[] saved = positions(block.getChunk().getPersistentDataContainer());
        return saved != null && Arrays.binarySearch(saved, pack(block)) >= 0;
    }

    public static void mark(Block block) {
        PersistentDataContainer data = block.getChunk().getPersistentDataContainer();
        int[] saved = positions(data);
        if (saved == null) {
            saved = new int[0];
        }

        // A missing position returns -(insertion point) - 1. For example -3 means the new value
        // goes in at index 2, which keeps the array sorted.
        int index = Arrays.binarySearch(saved, pack(block));
        if (index >= 0) {
            return;
        }
        int insert = -index - 1;
        int[] positions = new int[saved.length + 1];
        System.arraycopy(saved, 0, positions, 0, insert);
        positions[insert] = pack(block);
        System.arraycopy(saved, insert, positions, insert + 1, saved.length - insert);
        save(data, positions);
    }

    public static void unmark(Block block) {
        PersistentDataContainer data = block.getChunk().getPersistentDataContainer();
        int[] saved = positions(data);
        if (saved == null) {
            return;
        }

        int index = Arrays.binarySearch(saved, pack(block));
        if (index < 0) {
            return;
        }
        // The entries after the found index move one slot to the left.
        int[] positions = new int[saved.length - 1];
        System.arraycopy(saved, 0, positions, 0, index);
        System.arraycopy(saved, index + 1, positions, index, saved.length - index - 1);
        save(data, positions);
    }

}
