// Stand-in for the Bukkit API's PlayerInventory: 36 storage slots, armor, off hand and the held slot.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

import standin.SimpleInventory;

public class PlayerInventory extends SimpleInventory {
    private static final int STORAGE = 36;
    private static final int OFF_HAND = 40;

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
        return owner instanceof InventoryHolder holder ? holder : null;
    }

    public ItemStack getItemInMainHand() {
        return orAir(getItem(held));
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(held, item);
    }

    public ItemStack getItemInOffHand() {
        return orAir(getItem(OFF_HAND));
    }

    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    public int getHeldItemSlot() {
        return held;
    }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        this.held = slot;
    }

    public ItemStack getItem(EquipmentSlot slot) {
        return orAir(getItem(index(slot)));
    }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        setItem(index(slot), item);
    }

    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(getContents(), STORAGE, STORAGE + 4);
    }

    private int index(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> held;
            case OFF_HAND -> OFF_HAND;
            case FEET -> STORAGE;
            case LEGS -> STORAGE + 1;
            case CHEST -> STORAGE + 2;
            case HEAD -> STORAGE + 3;
        };
    }

    private static ItemStack orAir(ItemStack item) {
        return item != null ? item : new ItemStack(Material.AIR, 0);
    }
}
