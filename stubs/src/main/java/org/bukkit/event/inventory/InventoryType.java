// Stand-in for the Bukkit API's InventoryType: the kinds of inventories, with their default size and title.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27, "Chest"), PLAYER(41, "Player"), CRAFTING(5, "Crafting"), ANVIL(3, "Repair & Name"),
    GRINDSTONE(3, "Repair & Disenchant"), ENCHANTING(2, "Enchant"), MERCHANT(3, "Villager");

    private final int size;
    private final String title;

    InventoryType(int size, String title) {
        this.size = size;
        this.title = title;
    }

    public int getDefaultSize() {
        return size;
    }

    public String getDefaultTitle() {
        return title;
    }

    public enum SlotType { RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL }
}
