/*
 * Watches block breaks and fires a WoodCutterEvent when a player with woodcutter.use breaks a log
 * or wood block while holding an item that carries the WoodCutter enchantment. A per-player
 * cooldown, read from config.yml, blocks repeated use unless the player has the bypass permission.
 * The last-use times sit in a static map that is written only when the fired event was not
 * cancelled. The constructor registers the enchantment through EnchantmentListener on newer server
 * versions, and other versions rely on a lore line instead.
 */
package com.Brisavel.WoodCutter.enchantments;

import com.Brisavel.WoodCutter.Config;
import com.Brisavel.WoodCutter.WoodCutter;
import com.Brisavel.WoodCutter.events.custom.WoodCutterEvent;

import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentTarget;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

public class CustomEnchantment implements Listener {

    /**
     * Maps a player name to the time of that player's last use in milliseconds; it is static and
     * exposed through getDelays, so every instance and outside caller shares one map.
     */
    private static ConcurrentHashMap<String, Long> delays = new ConcurrentHashMap<>();

    public CustomEnchantment() {
        if (WoodCutter.getMainClass().isNewestVersion()) {
            EnchantmentListener.loadEnchantments();
        }
    }

    String getName() {
        return "WoodCutter";
    }

    int getMaxLevel() {
        return 0;
    }

    int getStartLevel() {
        return 0;
    }

    EnchantmentTarget getItemTarget() {
        return EnchantmentTarget.ALL;
    }

    boolean isTreasure() {
        return false;
    }

    boolean isCursed() {
        return false;
    }

    boolean conflictsWith(Enchantment enchantment) {
        return false;
    }

    public boolean canEnchantItem(ItemStack itemStack) {
        Material type = itemStack.getType();
        // Suffix match. DIAMOND_AXE passes, and names ending in _PICKAXE do not.
        return type.equals(Material.BOOK) || type.toString().endsWith("_AXE");
    }

    /**
     * On newer versions the enchantment keys are checked first; if none matches, or on older
     * versions, the item passes only when its lore has a line exactly equal to "§7WoodCutter". An
     * item without meta or lore returns false.
     */
    private boolean hasEnchantment(ItemStack item) {
        if (WoodCutter.getMainClass().isNewestVersion()) {
            for (Enchantment enchantment : item.getEnchantments().keySet()) {
                // Only the key's path is compared, ignoring case and ignoring its namespace.
                if (enchantment.getKey().getKey().equalsIgnoreCase("WoodCutter")){
                    return true;
                }
            }
        }

        // Older versions mark the enchantment through the item lore
        if (item.getItemMeta() != null && item.getItemMeta().hasLore()) {
            return item.getItemMeta().getLore().contains("§7WoodCutter");
        }
        return false;
    }

    public static ConcurrentHashMap<String, Long> getDelays() {
        return delays;
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
    public void onBlockBreakEvent(BlockBreakEvent e) {
        if (e.isCancelled()) return;
        // A block marked with "fakeTree" metadata is skipped unless destroy-fake-trees is set to
        // true.
        if (!WoodCutter.getMainClass().getCfg().getBoolean(Config.Paths.DESTROY_FAKE_TREES) && e.getBlock().hasMetadata("fakeTree")) return;

        Player p = e.getPlayer();
        Config cfg = WoodCutter.getMainClass().getCfg();
        String blockName = e.getBlock().getType().toString();
        // The material name is matched by substring: OAK_LOG and STRIPPED_OAK_WOOD pass,
        // OAK_PLANKS does not.
        if ((blockName.contains("LOG") || blockName.contains("_WOOD")) && p.hasPermission("woodcutter.use")) {
            ItemStack axe = p.getInventory().getItemInMainHand();
            Long time = System.currentTimeMillis();

            // World names are compared ignoring case, and any match ends the handling with no
            // message.
            for (String world : cfg.getStringList(Config.Paths.DISABLED_WORLDS)) {
                if (e.getBlock().getLocation().getWorld().getName().equalsIgnoreCase(world)) return;
            }

            // An enchanted book in the hand never triggers, even when it carries the enchantment.
            if (hasEnchantment(axe) && !axe.getType().equals(Material.ENCHANTED_BOOK)) {
                if (!p.hasPermission("WoodCutter.bypassdelay")) {
                    // The flag is read as text and parsed, so only "true" in any case turns the
                    // delay on, and a missing value counts as off.
                    if (Boolean.valueOf(cfg.getString(Config.Paths.DELAY))) {
                        if (delays.containsKey(p.getName())) {
                            Long lastUse = delays.get(p.getName());
                            // With a delay of 30, the window is 30000 ms: a last use at 1000
                            // blocks a break at 20000 (31000 > 20000), while a break at 31000 goes
                            // through because the sum is no longer greater.
                            if ((lastUse + (cfg.getIntValue(Config.Paths.DELAY_TIME) * 1000)) > time) {
                                String msg = cfg.getString(Config.Paths.DELAY_MSG);
                                // %time% is replaced by the configured number of seconds, not by
                                // the time left.
                                msg = msg.replace("%time%", cfg.getString(Config.Paths.DELAY_TIME));
                                p.sendMessage(WoodCutter.getMainClass().getPrefix() + msg);
                                return;
                            }
                        }
                    }
                }

                WoodCutterEvent woodCutterEvent = new WoodCutterEvent(e);
                Bukkit.getServer().getPluginManager().callEvent(woodCutterEvent);

                // A cancelled WoodCutterEvent starts no cooldown; players with the bypass
                // permission still get a time recorded.
                if (!woodCutterEvent.isCancelled())
                    delays.put(p.getName(), time);
            }
        }
    }
}
