// Stand-in for the server's item meta: the data behind ItemMeta and Damageable, kept as Components.
package standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.persistence.PersistentDataContainer;

public class StandInItemMeta implements Damageable {
    public static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
            .character('\u00A7').hexColors().useUnusualXRepeatedCharacterHexFormat().build();

    private Component displayName;
    private List<Component> lore;
    private PersistentDataContainer data = new PersistentDataContainer();
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    protected Map<Enchantment, Integer> storedEnchants = new LinkedHashMap<>();
    private Boolean glintOverride;
    private boolean hideTooltip;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private int damage;
    private Integer maxDamage;

    public StandInItemMeta() {
    }

    /**
     * Only enchanted books get a meta type of their own here, while the server also gives potions,
     * skulls, banners and other items their own meta classes.
     */
    public static StandInItemMeta of(Material type, StandInItemMeta source) {
        StandInItemMeta meta = type == Material.ENCHANTED_BOOK ? new StandInBookMeta() : new StandInItemMeta();
        if (source != null) {
            meta.copyFrom(source);
            if (type != Material.ENCHANTED_BOOK) meta.storedEnchants.clear();
        }
        return meta;
    }

    private void copyFrom(StandInItemMeta source) {
        displayName = source.displayName;
        lore = source.lore == null ? null : new ArrayList<>(source.lore);
        data = new PersistentDataContainer();
        source.data.copyTo(data, true);
        enchants = new LinkedHashMap<>(source.enchants);
        storedEnchants = new LinkedHashMap<>(source.storedEnchants);
        glintOverride = source.glintOverride;
        hideTooltip = source.hideTooltip;
        flags = flags(source.flags);
        unbreakable = source.unbreakable;
        damage = source.damage;
        maxDamage = source.maxDamage;
    }

    private static Set<ItemFlag> flags(Set<ItemFlag> source) {
        return source.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(source);
    }

    public boolean isEmpty() {
        return equals(new StandInItemMeta());
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? null : LEGACY.serialize(displayName);
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name == null ? null : LEGACY.deserialize(name);
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore.stream().map(LEGACY::serialize).toList());
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore.stream().map(line -> (Component) LEGACY.deserialize(line)).toList());
    }

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return put(enchants, enchantment, level, ignoreLevelRestriction);
    }

    static boolean put(Map<Enchantment, Integer> map, Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < enchantment.getStartLevel() || level > enchantment.getMaxLevel())) return false;
        Integer old = map.put(enchantment, level);
        return old == null || old != level;
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean override) {
        this.glintOverride = override;
    }

    @Override
    public void setHideTooltip(boolean hideTooltip) {
        this.hideTooltip = hideTooltip;
    }

    @Override
    public void addItemFlags(ItemFlag... flags) {
        this.flags.addAll(List.of(flags));
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = Math.max(0, damage);
    }

    @Override
    public boolean hasMaxDamage() {
        return maxDamage != null;
    }

    @Override
    public int getMaxDamage() {
        if (maxDamage == null) throw new IllegalStateException("We don't have max_damage! Check hasMaxDamage first!");
        return maxDamage;
    }

    @Override
    public void setMaxDamage(Integer maxDamage) {
        if (maxDamage != null && maxDamage <= 0) throw new IllegalArgumentException("Max damage must be positive");
        this.maxDamage = maxDamage;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public StandInItemMeta clone() {
        StandInItemMeta copy = this instanceof StandInBookMeta ? new StandInBookMeta() : new StandInItemMeta();
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInItemMeta other && Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && data.equals(other.data) && enchants.equals(other.enchants) && storedEnchants.equals(other.storedEnchants)
                && Objects.equals(glintOverride, other.glintOverride) && hideTooltip == other.hideTooltip && flags.equals(other.flags)
                && unbreakable == other.unbreakable && damage == other.damage && Objects.equals(maxDamage, other.maxDamage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, data, enchants, storedEnchants, glintOverride, hideTooltip, flags, unbreakable, damage, maxDamage);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        if (displayName != null) text.append("name=").append(getDisplayName()).append(", ");
        if (lore != null) text.append("lore=").append(getLore()).append(", ");
        if (!data.isEmpty()) text.append("data=").append(data).append(", ");
        if (!enchants.isEmpty()) text.append("enchants=").append(enchants).append(", ");
        if (!storedEnchants.isEmpty()) text.append("stored-enchants=").append(storedEnchants).append(", ");
        if (glintOverride != null) text.append("glint=").append(glintOverride).append(", ");
        if (hideTooltip) text.append("hide-tooltip, ");
        if (!flags.isEmpty()) text.append("flags=").append(flags).append(", ");
        if (unbreakable) text.append("unbreakable, ");
        if (damage > 0) text.append("damage=").append(damage).append(", ");
        if (maxDamage != null) text.append("max-damage=").append(maxDamage).append(", ");
        if (text.length() > 1) text.setLength(text.length() - 2);
        return text.append('}').toString();
    }
}
