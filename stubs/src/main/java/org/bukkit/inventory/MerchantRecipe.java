// Stand-in for the Bukkit API's MerchantRecipe: a villager trade.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class MerchantRecipe {
    private final ItemStack result;
    private final int maxUses;
    private int uses;
    private final List<ItemStack> ingredients = new ArrayList<>();

    public MerchantRecipe(ItemStack result, int maxUses) {
        this.result = result.clone();
        this.maxUses = maxUses;
    }

    public ItemStack getResult() {
        return result.clone();
    }

    public void addIngredient(ItemStack item) {
        if (ingredients.size() >= 2) throw new IllegalArgumentException("MerchantRecipe can only have 2 ingredients");
        ingredients.add(item.clone());
    }

    public List<ItemStack> getIngredients() {
        List<ItemStack> copy = new ArrayList<>();
        for (ItemStack item : ingredients) copy.add(item.clone());
        return copy;
    }

    public void setIngredients(List<ItemStack> items) {
        ingredients.clear();
        for (ItemStack item : items) addIngredient(item);
    }

    public int getMaxUses() {
        return maxUses;
    }

    public int getUses() {
        return uses;
    }

    public void setUses(int uses) {
        this.uses = uses;
    }

    @Override
    public String toString() {
        return "MerchantRecipe{" + ingredients + " -> " + result + ", uses=" + uses + "/" + maxUses + "}";
    }
}
