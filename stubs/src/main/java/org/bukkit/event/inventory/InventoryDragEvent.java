// Stand-in for the Bukkit API's InventoryDragEvent: a player spread the cursor's items over several slots.
package org.bukkit.event.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    private final ItemStack oldCursor;
    private ItemStack newCursor;
    private final boolean right;
    private final Map<Integer, ItemStack> addedItems;

    public InventoryDragEvent(InventoryView view, ItemStack newCursor, ItemStack oldCursor, boolean right, Map<Integer, ItemStack> slots) {
        super(view);
        this.newCursor = newCursor;
        this.oldCursor = oldCursor;
        this.right = right;
        this.addedItems = Collections.unmodifiableMap(new LinkedHashMap<>(slots));
    }

    public Map<Integer, ItemStack> getNewItems() {
        return addedItems;
    }

    public Set<Integer> getRawSlots() {
        return addedItems.keySet();
    }

    public Set<Integer> getInventorySlots() {
        Set<Integer> slots = new LinkedHashSet<>();
        for (int raw : addedItems.keySet()) slots.add(getView().convertSlot(raw));
        return slots;
    }

    public ItemStack getCursor() {
        return newCursor;
    }

    public void setCursor(ItemStack newCursor) {
        this.newCursor = newCursor;
    }

    public ItemStack getOldCursor() {
        return oldCursor == null ? null : oldCursor.clone();
    }

    public DragType getType() {
        return right ? DragType.SINGLE : DragType.EVEN;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
