// Stand-in for the server's inventories: the slots behind Inventory, with Bukkit's add, remove and search rules.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class SimpleInventory implements Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private final ItemStack[] slots;

    public SimpleInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.title = title == null ? type.getDefaultTitle() : title;
        this.slots = new ItemStack[size];
    }

    public String getTitle() {
        return title;
    }

    protected int storageSize() {
        return slots.length;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = slots[index];
        return item == null || item.isEmpty() ? null : item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.isEmpty() ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // A null stack throws NullPointerException here, whereas Bukkit's inventories reject
            // it with an IllegalArgumentException.
            ItemStack item = Objects.requireNonNull(items[i], "ItemStack cannot be null");
            int left = item.getAmount();
            int max = item.getMaxStackSize();
            for (int slot = 0; slot < storageSize() && left > 0; slot++) {
                ItemStack present = getItem(slot);
                if (present != null && present.isSimilar(item) && present.getAmount() < max) {
                    int moved = Math.min(left, max - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = 0; slot < storageSize() && left > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(left, max));
                    slots[slot] = put;
                    left -= put.getAmount();
                }
            }
            if (left > 0) {
                item.setAmount(left);
                leftover.put(i, item);
            }
        }
        return leftover;
    }

    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = Objects.requireNonNull(items[i], "ItemStack cannot be null");
            int left = item.getAmount();
            for (int slot = 0; slot < storageSize() && left > 0; slot++) {
                ItemStack present = getItem(slot);
                if (present != null && present.isSimilar(item)) {
                    int taken = Math.min(left, present.getAmount());
                    present.setAmount(present.getAmount() - taken);
                    if (present.getAmount() <= 0) slots[slot] = null;
                    left -= taken;
                }
            }
            if (left > 0) {
                item.setAmount(left);
                leftover.put(i, item);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) contents[i] = getItem(i);
        return contents;
    }

    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(getContents(), storageSize());
    }

    public boolean contains(Material material) {
        return first(material) >= 0;
    }

    public boolean containsAtLeast(ItemStack item, int amount) {
        int count = 0;
        for (ItemStack present : getStorageContents()) {
            if (present != null && present.isSimilar(item)) count += present.getAmount();
        }
        return item != null && count >= amount;
    }

    /**
     * A null material matches nothing here and gives -1, whereas Bukkit's inventories reject null
     * with an exception.
     */
    public int first(Material material) {
        for (int slot = 0; slot < storageSize(); slot++) {
            ItemStack item = getItem(slot);
            if (item != null && item.getType() == material) return slot;
        }
        return -1;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    /**
     * This iterator walks a copy of the slots taken when it is made, so later setItem calls are
     * not seen. Bukkit's inventory iterator instead reads each slot as it advances.
     */
    @Override
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(getContents()).iterator();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(type + " '" + title + "' [");
        for (int i = 0; i < slots.length; i++) {
            ItemStack item = getItem(i);
            if (item != null) text.append(text.charAt(text.length() - 1) == '[' ? "" : ", ").append(i).append('=').append(item);
        }
        return text.append(']').toString();
    }
}
