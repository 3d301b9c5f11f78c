// Stand-in for the Bukkit API's AbstractVillager: a merchant entity with trades.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.inventory.MerchantRecipe;

public class AbstractVillager extends LivingEntity {

    private final List<MerchantRecipe> recipes = new ArrayList<>();

    public AbstractVillager(Location location) {
        super(location);
    }

    /**
     * A mutable copy here, while Bukkit's list of trades is immutable.
     */
    public List<MerchantRecipe> getRecipes() {
        return new ArrayList<>(recipes);
    }

    public void setRecipes(List<MerchantRecipe> recipes) {
        this.recipes.clear();
        this.recipes.addAll(recipes);
    }

    public MerchantRecipe getRecipe(int index) {
        return recipes.get(index);
    }
}
