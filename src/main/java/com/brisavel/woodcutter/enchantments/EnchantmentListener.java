/*
 * Adds the WoodCutter enchantment to, and removes it from, Bukkit's static Enchantment registry
 * through reflection. loadEnchantments creates the shared instance, sets acceptingNew so
 * registration is allowed again, and registers unless some registered key already contains
 * "woodcutter". disableEnchantments removes that same instance from the byKey and byName maps, so
 * it only works after loadEnchantments has set the instance.
 */
package com.Brisavel.WoodCutter.enchantments;

import com.Brisavel.WoodCutter.WoodCutter;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;

public class EnchantmentListener {

    /**
     * Set only by loadEnchantments; until then getWoodCutterEnchantment returns null.
     */
    private static WoodCutterEnchantment woodCutterEnchantment;

    static void loadEnchantments() {
        try {
            woodCutterEnchantment = new WoodCutterEnchantment();

            // Allow registering new enchantments after server startup
            Field acceptingNewField = Enchantment.class.getDeclaredField("acceptingNew");
            acceptingNewField.setAccessible(true);
            // The target is null because acceptingNew is a static field.
            acceptingNewField.set(null, true);

            Field field = Enchantment.class.getDeclaredField("byName");
            field.setAccessible(true);

            // Skips registration when an enchantment with a matching key is already present, for
            // example after a reload.
            if (!isRegistered(field)) {
                Enchantment.registerEnchantment(woodCutterEnchantment);
            }

        } catch (Exception e) {
            // A reflection failure is only printed; the instance created above stays assigned even
            // if registration did not happen.
            e.printStackTrace();
        }
    }

    /**
     * Older versions return right away, since loadEnchantments runs only on the newest version.
     */
    public static void disableEnchantments() {
        if (!WoodCutter.getMainClass().isNewestVersion())
            return;

        try {
            Field byKeyField = Enchantment.class.getDeclaredField("byKey");
            Field byNameField = Enchantment.class.getDeclaredField("byName");

            byKeyField.setAccessible(true);
            byNameField.setAccessible(true);

            HashMap<NamespacedKey, Enchantment> byKey = (HashMap<NamespacedKey, Enchantment>) byKeyField.get(null);
            HashMap<String, Enchantment> byName = (HashMap<String, Enchantment>) byNameField.get(null);

            // If loadEnchantments never ran, the null instance throws here, and the empty catch
            // discards it.
            byKey.remove(getWoodCutterEnchantment().getKey());
            byName.remove(getWoodCutterEnchantment().getName());

        } catch (Exception ignored) {

        }
    }

    /**
     * The field is static, so the object passed to get is ignored. If reading fails, map stays
     * null and the loop throws, which loadEnchantments' catch then prints.
     */
    private static Boolean isRegistered(Field field) {
        Map<String, Enchantment> map = null;
        try {
            map = (Map<String, Enchantment>) field.get(field);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        for (Enchantment enchantment : map.values()) {
            // This is a case-sensitive substring test on the key path, so a key such as
            // "woodcutter_extra" also counts as registered.
            if (enchantment.getKey().getKey().contains("woodcutter"))
                return true;
        }
        return false;
    }

    public static WoodCutterEnchantment getWoodCutterEnchantment() {
        return woodCutterEnchantment;
    }
}
