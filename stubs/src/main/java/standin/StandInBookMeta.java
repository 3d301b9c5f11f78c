// Stand-in for the server's enchanted book meta: item meta plus stored enchantments.
package standin;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

public class StandInBookMeta extends StandInItemMeta implements EnchantmentStorageMeta {
    @Override
    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return put(storedEnchants, enchantment, level, ignoreLevelRestriction);
    }

    @Override
    public StandInBookMeta clone() {
        return (StandInBookMeta) super.clone();
    }
}
