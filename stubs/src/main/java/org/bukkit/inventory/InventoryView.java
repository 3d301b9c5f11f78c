// Stand-in for the Bukkit API's InventoryView: an open inventory on top of the player's own, with raw slot numbers.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

import standin.SimpleInventory;

public class InventoryView {
    private static final int BOTTOM_SLOTS = 36;

    private final Player player;
    private final Inventory top;
    public InventoryView(Player player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    public String getTitle() {
        return top instanceof SimpleInventory simple ? simple.getTitle() : top.getType().getDefaultTitle();
    }

    public int countSlots() {
        return top.getSize() + BOTTOM_SLOTS;
    }

    public Inventory getInventory(int rawSlot) {
        // Any out-of-range slot gives null here, whereas Bukkit gives null only for the outside
        // slot and -1 and throws for other out-of-range slots.
        if (rawSlot < 0 || rawSlot >= countSlots()) return null;
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int slot = rawSlot - top.getSize();
        return slot < 27 ? slot + 9 : slot - 27;
    }

    public void setItem(int rawSlot, ItemStack item) {
        Inventory inventory = getInventory(rawSlot);
        if (inventory != null) inventory.setItem(convertSlot(rawSlot), item);
    }
}
