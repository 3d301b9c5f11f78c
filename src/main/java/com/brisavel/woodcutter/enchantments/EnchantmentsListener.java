/*
 * Registers and unregisters the plugin's custom enchantment by reflecting into the static registry
 * fields of Bukkit's Enchantment class. loadEnchantments opens registration and adds the shared
 * WoodCutterEnchantment unless one is already present; disableEnchantments removes it from both
 * the key and name maps. The single static instance is the one the listeners put on items, so
 * registration and items refer to the same object.
 */
package com.Brisavel.WoodCutter.enchantments;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;

public class EnchantmentsListener  {

    private static WoodCutterEnchantment woodCutterEnchantment = new WoodCutterEnchantment();

    public static void loadEnchantments() {
        try {
            // allow registering enchantments after the server has started
            Field acceptingNew = Enchantment.class.getDeclaredField("acceptingNew");
            acceptingNew.setAccessible(true);
            acceptingNew.set(null, true);

            // The name map is read only for the duplicate check, so a second load does not
            // register the enchantment twice.
            Field field = Enchantment.class.getDeclaredField("byName");

            field.setAccessible(true);
            if (!isRegistered(field)) Enchantment.registerEnchantment(woodCutterEnchantment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
	public static void disableEnchantments() {
        try {
            Field byKey = Enchantment.class.getDeclaredField("byKey");
            Field byName = Enchantment.class.getDeclaredField("byName");

            byKey.setAccessible(true);
            byName.setAccessible(true);

            // Both maps are cast to HashMap; any reflection or cast failure is caught and printed,
            // leaving the registry unchanged.
            HashMap<NamespacedKey, Enchantment> byKeyMap = (HashMap<NamespacedKey, Enchantment>) byKey.get(null);
            HashMap<String, Enchantment> byNameMap = (HashMap<String, Enchantment>) byName.get(null);

            byKeyMap.remove(getWoodCutterEnchantment().getKey());
            byNameMap.remove(getWoodCutterEnchantment().getName());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
	private static Boolean isRegistered(Field field) {
        Map<String, Enchantment> map = null;
        try {
            map = (Map<String, Enchantment>) field.get(field);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        for (Enchantment enchant : map.values()) {
            if(enchant.getKey().getKey().contains("woodcutter")) return true;
        }
        return false;
    }

    public static WoodCutterEnchantment getWoodCutterEnchantment() {
        return woodCutterEnchantment;
    }

}
