// Stand-in for the Bukkit API's InventoryType: the kinds of inventories, with their default title.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST("Chest"), PLAYER("Player"), ANVIL("Repair & Name"), GRINDSTONE("Repair & Disenchant"), ENCHANTING("Enchant");

    private final String title;

    InventoryType(String title) {
        this.title = title;
    }

    public String getDefaultTitle() {
        return title;
    }
}
