// Stand-in for the Bukkit API's PlayerInventory: 41 slots, 36 of them storage, and the held slot.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

import standin.SimpleInventory;

public class PlayerInventory extends SimpleInventory {
    private static final int STORAGE = 36;
    private final Player owner;
    private int held;

    public PlayerInventory(Player owner) {
        super(null, InventoryType.PLAYER, 41, "Player");
        this.owner = owner;
    }

    @Override
    protected int storageSize() {
        return STORAGE;
    }

    @Override
    public InventoryHolder getHolder() {
        // Null when the owner is not an InventoryHolder, while in Bukkit the holder is always the
        // owning player.
        return owner instanceof InventoryHolder holder ? holder : null;
    }

    public ItemStack getItemInMainHand() {
        return orAir(getItem(held));
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(held, item);
    }

    public int getHeldItemSlot() {
        return held;
    }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        this.held = slot;
    }

    private static ItemStack orAir(ItemStack item) {
        return item != null ? item : new ItemStack(Material.AIR, 0);
    }
}
