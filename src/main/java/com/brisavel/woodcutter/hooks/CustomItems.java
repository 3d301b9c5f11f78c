/*
 * Maps an item stack to a lowercase namespaced id by asking each supported custom item plugin in a
 * fixed order through reflection, so none of them is needed at compile time. It also checks that
 * id, or the vanilla material, against the configured axe list. Each query goes through lookup,
 * which resolves a static method taking one ItemStack from the enabled plugin's class loader and
 * caches the result in a shared concurrent map. Any reflection failure becomes null, so a missing
 * or broken plugin falls through to the next one.
 */
package com.brisavel.woodcutter.hooks;

import com.brisavel.woodcutter.WoodCutter;
import com.brisavel.woodcutter.files.ConfigData;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/** Utility for checking usable items from supported custom item plugins. */
public final class CustomItems {
    /**
     * Keyed by class name, then '#', then method name. A failed resolution is stored as a Lookup
     * with a null method, so it is not retried for the life of the server.
     */
    private static final Map<String, Lookup> LOOKUPS = new ConcurrentHashMap<>();

    private CustomItems() {
    }

    /**
     * @return namespaced item identifier, or {@code null} if no provider recognizes the item
     */
    public static @Nullable String id(@Nullable ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return null;
        }
        String id = call("Nexo", "com.nexomc.nexo.api.NexoItems", "idFromItem", item);
        if (id != null) {
            return "nexo:" + id;
        }
        id = call("Oraxen", "io.th0rgal.oraxen.api.OraxenItems", "getIdByItem", item);
        if (id != null) {
            return "oraxen:" + id;
        }
        id = itemsAdder(item);
        if (id != null) {
            return "itemsadder:" + id;
        }
        // Both calls must return a value. The result joins type and id with colons, so type SWORD
        // and id FOO become mmoitems:sword:foo after lowercasing.
        String type = call("MMOItems", "net.Indyuce.mmoitems.MMOItems", "getTypeName", item);
        id = call("MMOItems", "net.Indyuce.mmoitems.MMOItems", "getID", item);
        return type != null && id != null ? "mmoitems:" + type + ":" + id : null;
    }

    /** Checks the configured axe restrictions for an item. */
    public static int isCustomAxe(@Nullable ItemStack item) {
        WoodCutter instance = WoodCutter.getInstance();
        if (instance == null || instance.getConfigData() == null) {
            return 0;
        }
        ConfigData config = instance.getConfigData();
        List<String> axes = config.getList("custom-axes.items");
        boolean only = config.getBoolean("custom-axes.only");
        if (axes.isEmpty()) {
            return only ? -1 : 0;
        }
        String id = id(item);
        // Vanilla names are compared only when no plugin recognizes the item, so a custom item
        // built on a diamond axe does not match a diamond_axe entry. An entry
        // minecraft:Diamond_Axe matches a plain diamond axe, because the prefix is stripped and
        // case is ignored.
        String vanilla = item == null || item.getType().isAir() ? null : item.getType().getKey().getKey();
        for (String axe : axes) {
            String name = axe.trim();
            if ((id != null && name.equalsIgnoreCase(id))
                || (id == null && vanilla != null
                    && name.replaceFirst("(?i)^minecraft:", "").equalsIgnoreCase(vanilla))) {
                return 1;
            }
        }
        return only ? -1 : 0;
    }

    private static @Nullable String itemsAdder(ItemStack item) {
        Lookup lookup = lookup("ItemsAdder", "dev.lone.itemsadder.api.CustomStack", "byItemStack");
        if (lookup == null) {
            return null;
        }
        try {
            Object stack = lookup.method().invoke(null, item);
            if (stack == null) {
                return null;
            }
            Object id = stack.getClass().getMethod("getNamespacedID").invoke(stack);
            return id == null ? null : id.toString().toLowerCase(Locale.ROOT);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
            return null;
        }
    }

    private static @Nullable String call(String plugin, String type, String method, ItemStack item) {
        Lookup lookup = lookup(plugin, type, method);
        if (lookup == null) {
            return null;
        }
        try {
            Object result = lookup.method().invoke(null, item);
            return result == null ? null : result.toString().toLowerCase(Locale.ROOT);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
            return null;
        }
    }

    private static @Nullable Lookup lookup(String plugin, String type, String method) {
        if (!Bukkit.getPluginManager().isPluginEnabled(plugin)) {
            return null;
        }
        Lookup lookup = LOOKUPS.computeIfAbsent(type + '#' + method, key -> {
            try {
                // Loading through the plugin's own class loader lets the class be found even
                // though this plugin has no compile dependency on it.
                ClassLoader loader = Bukkit.getPluginManager().getPlugin(plugin).getClass().getClassLoader();
                return new Lookup(Class.forName(type, true, loader).getMethod(method, ItemStack.class));
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
                return new Lookup(null);
            }
        });
        return lookup.method() == null ? null : lookup;
    }

    /**
     * A null method marks a class or method that could not be resolved.
     */
    private record Lookup(@Nullable Method method) {
    }
}
