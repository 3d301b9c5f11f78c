// Stand-in for the Paper API's ItemMeta: an item's name, lore, enchantments, flags and persistent data.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends Cloneable, PersistentDataHolder {
    Component displayName();

    void displayName(Component displayName);

    String getDisplayName();

    void setDisplayName(String name);

    List<Component> lore();

    void lore(List<? extends Component> lore);

    List<String> getLore();

    void setLore(List<String> lore);

    boolean hasEnchants();

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    void setEnchantmentGlintOverride(Boolean override);

    void setHideTooltip(boolean hideTooltip);

    void addItemFlags(ItemFlag... flags);

    boolean isUnbreakable();

    void setUnbreakable(boolean unbreakable);
}
