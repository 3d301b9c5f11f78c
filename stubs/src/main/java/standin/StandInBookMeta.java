// Stand-in for the server's enchanted book meta: item meta plus stored enchantments.
package standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

public class StandInBookMeta extends StandInItemMeta implements EnchantmentStorageMeta {
    @Override
    public boolean hasStoredEnchants() {
        return !storedEnchants.isEmpty();
    }

    @Override
    public boolean hasStoredEnchant(Enchantment enchantment) {
        return storedEnchants.containsKey(enchantment);
    }

    @Override
    public int getStoredEnchantLevel(Enchantment enchantment) {
        return storedEnchants.getOrDefault(enchantment, 0);
    }

    @Override
    public Map<Enchantment, Integer> getStoredEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(storedEnchants));
    }

    @Override
    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return put(storedEnchants, enchantment, level, ignoreLevelRestriction);
    }

    @Override
    public boolean removeStoredEnchant(Enchantment enchantment) {
        return storedEnchants.remove(enchantment) != null;
    }

    @Override
    public StandInBookMeta clone() {
        return (StandInBookMeta) super.clone();
    }
}
