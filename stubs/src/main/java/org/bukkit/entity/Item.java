// Stand-in for the Bukkit API's Item: a dropped item stack lying in the world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {

    private ItemStack item = new ItemStack(Material.STONE);
    public Item(Location location) {
        super(location);
    }

    public ItemStack getItemStack() {
        return item;
    }

    public void setItemStack(ItemStack stack) {
        this.item = stack.clone();
    }

    @Override
    public String getName() {
        return "Item " + item.getType() + " x" + item.getAmount();
    }
}
