// Stand-in for the Paper API's AnvilView: an open anvil with its repair cost.
package org.bukkit.inventory.view;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class AnvilView extends InventoryView {
    private int repairCost;
    public AnvilView(Player player, Inventory top) {
        super(player, top);
    }

    public int getRepairCost() {
        return repairCost;
    }

    public void setRepairCost(int cost) {
        this.repairCost = cost;
    }
}
