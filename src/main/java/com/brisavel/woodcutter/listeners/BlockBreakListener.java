/*
 * Drives tree cutting with an enchanted axe. Hitting a trunk either starts chopping or shows the
 * cooldown. Breaking a trunk rechecks the same conditions through cuttingLevel, checks and charges
 * hunger, experience levels and money, and fires a cancellable WoodCutterEvent. It then runs a
 * Cutter and records statistics, skill and reward. Other handlers keep the placed-log and
 * replanted-sapling marks current, let a skill perk spare axe damage during a cut, and route drops
 * of cut blocks into the player's inventory. The enabled flag lives in the player's persistent
 * data, and a cooldown's start time goes into the plugin's delay map only after a cut that removed
 * logs.
 */
package com.brisavel.woodcutter.listeners;

import com.brisavel.woodcutter.WoodCutter;
import com.brisavel.woodcutter.enchantments.WoodCutterEnchantment;
import com.brisavel.woodcutter.events.WoodCutterEvent;
import com.brisavel.woodcutter.files.ConfigData;
import com.brisavel.woodcutter.hooks.EconomyHook;
import com.brisavel.woodcutter.hooks.WorldGuardHook;
import com.brisavel.woodcutter.platform.Platform;
import com.brisavel.woodcutter.skill.Skill;
import com.brisavel.woodcutter.utils.Message;
import com.brisavel.woodcutter.utils.Statistics;
import com.brisavel.woodcutter.woodcutting.Cutter;
import com.brisavel.woodcutter.woodcutting.PlacedLogs;
import com.brisavel.woodcutter.woodcutting.PlantedSaplings;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;


import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Handles cutting logs with an enchanted axe.
 */
public class BlockBreakListener implements Listener {

    public static final String PERMISSION_USE = "woodcutter.use";
    public static final String PERMISSION_GOODIE = "woodcutter.goodie";
    public static final String PERMISSION_BYPASS_DELAY = "woodcutter.bypass.delay";
    public static final String PERMISSION_DELAY = "woodcutter.delay.";

    /**
     * Plugin instance that supplies config, skill, chopping, delays and the WorldGuard hook.
     */
    private final WoodCutter instance;

    public BlockBreakListener(WoodCutter instance) {
        this.instance = instance;
    }

    /**
     * Names a byte flag in the player's data whose mere presence means disabled; the stored value
     * is never read.
     */
    private static NamespacedKey disabledKey() {
        return new NamespacedKey(WoodCutter.getInstance(), "disabled");
    }

    /**
     * Whether the player has WoodCutter enabled. Stored in the player's persistent data, so it survives restarts.
     */
    public static boolean isEnabled(Player player) {
        return !player.getPersistentDataContainer().has(disabledKey(), PersistentDataType.BYTE);
    }

    public static void setEnabled(Player player, boolean enabled) {
        // Enabling removes the key instead of storing 0, because isEnabled only tests whether the
        // key exists.
        if (enabled) player.getPersistentDataContainer().remove(disabledKey());
        else player.getPersistentDataContainer().set(disabledKey(), PersistentDataType.BYTE, (byte) 1);
    }

    public boolean hasGoodie(Player player) {
        // The "goodie" setting: "everyone" grants it to all, "permission" grants it to holders of
        // woodcutter.goodie, and any other value grants it to nobody.
        String goodie = instance.getConfigData().getString("goodie");
        if (goodie.equalsIgnoreCase("everyone")) return true;
        return goodie.equalsIgnoreCase("permission") && player.hasPermission(PERMISSION_GOODIE);
    }

    /**
     * Whether the world name matches a disabled-worlds pattern. Matching is case-insensitive and {@code *} matches
     * anything ({@code world_the_nether} matches {@code world*}).
     */
    public static boolean matchesWorld(String world, String pattern) {
        StringBuilder regex = new StringBuilder();
        // Limit -1 keeps empty trailing parts, so "world*" splits into "world" and "", and the
        // star still becomes ".*". Each literal part is quoted, so a "." in a world name matches
        // only itself.
        for (String part : pattern.split("\\*", -1)) {
            if (!regex.isEmpty()) regex.append(".*");
            regex.append(Pattern.quote(part));
        }
        // matches() needs the whole name to fit, so "world" without a star does not match
        // "world_the_nether".
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).matcher(world).matches();
    }

    /**
     * The axe level to cut with, or {@code -1} when nothing should be cut.
     */
    private int cuttingLevel(Player player, Block block) {
        // Returns -1 at the first failed check: the block must be a trunk, and the player must
        // have no cut running. Placed logs count only with destroy-fake-trees. Sneaking is needed
        // when required, along with permission, the enabled flag and an axe in the main hand.
        ConfigData config = instance.getConfigData();
        if (!Cutter.isTrunk(block.getType(), config)) return -1;
        if (Cutter.isCutting(player)) return -1;
        if (!config.getBoolean("destroy-fake-trees") && PlacedLogs.isPlaced(block)) return -1;
        if (config.getBoolean("require-sneaking") && !player.isSneaking()) return -1;
        if (!player.hasPermission(PERMISSION_USE) || !isEnabled(player)) return -1;

        ItemStack axe = player.getInventory().getItemInMainHand();
        if (!WoodCutterEnchantment.isAxe(axe)) return -1;

        int level = WoodCutterEnchantment.level(axe);
        // Level 0 is an unenchanted axe, which may cut only with the goodie; callers test < 0, so
        // 0 still counts as a valid level.
        if (level == 0 && !hasGoodie(player)) return -1;

        String world = block.getWorld().getName();
        // Any matching disabled-worlds pattern blocks cutting there.
        for (String disabled : config.getList("disabled-worlds")) {
            if (matchesWorld(world, disabled)) return -1;
        }

        WorldGuardHook worldGuard = instance.getWorldGuard();
        // The region check runs only when the WorldGuard hook exists, and takes its mode and
        // region list from config.
        if (worldGuard != null && !worldGuard.isAllowed(player, block,
                config.getString("worldguard-regions.mode"), config.getList("worldguard-regions.list"))) return -1;
        return level;
    }

    /**
     * Shows the remaining cooldown in the action bar; returns whether a cooldown is active.
     */
    private boolean showDelay(Player player) {
        long remaining = instance.remainingDelay(player);
        if (remaining <= 0) return false;
        String message = instance.getConfigData().getString("delay.message");
        // An empty delay.message keeps the cooldown silent, but true is still returned and the cut
        // is still blocked.
        if (!message.isEmpty()) {
            // Through the platform, as Spigot's players have no Adventure action bar.
            Platform.get().sendActionBar(player,
                    Message.format(message.replace("%time%", Long.toString(remaining))));
        }
        return true;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockDamage(BlockDamageEvent e) {
        // Shows the cooldown while the block is hit; without one, chopping slows the break by the
        // tree's size. The event itself is never changed.
        Player player = e.getPlayer();
        int level = cuttingLevel(player, e.getBlock());
        // Chopping starts only at a valid level with no active cooldown; maxBlocks caps the tree
        // size it handles.
        if (level >= 0 && !showDelay(player)) {
            instance.getChopping().start(player, e.getBlock(), Cutter.maxBlocks(player, instance.getConfigData(), level));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent e) {
        Block block = e.getBlock();
        ConfigData config = instance.getConfigData();

        Player player = e.getPlayer();
        int level = cuttingLevel(player, block);
        if (level < 0) return;

        ItemStack axe = player.getInventory().getItemInMainHand();

        // Decided before the cut, but the cooldown is only stored once logs were actually cut.
        boolean delayed = config.getBoolean("delay.enabled") && !player.hasPermission(PERMISSION_BYPASS_DELAY);
        if (showDelay(player)) return;

        boolean pays = player.getGameMode() != GameMode.CREATIVE;
        // Creative players pay nothing. Otherwise the costs perk is a percent off: a perk of 25
        // gives a factor of 0.75, so a hunger cost of 4 becomes round(3.0) = 3. A perk of 100 or
        // more makes everything free, and negative config costs count as 0.
        double costFactor = pays ? Math.max(0, 1 - instance.getSkill().perk(player, Skill.PERK_COSTS) / 100.0) : 0;
        int hunger = (int) Math.round(Math.max(0, config.getInt("costs.hunger")) * costFactor);
        int experience = (int) Math.round(Math.max(0, config.getInt("costs.experience")) * costFactor);

        // Every cost is checked before anything is taken, so a refused cut costs nothing.
        if (player.getFoodLevel() < hunger) {
            Message.NOT_ENOUGH_FOOD.sendActionBar(player);
            return;
        }
        if (player.getLevel() < experience) {
            Message.NOT_ENOUGH_EXPERIENCE.sendActionBar(player, "%levels%", Integer.toString(experience));
            return;
        }
        // Money counts only where an economy is present; without one the cut goes on.
        boolean economy = EconomyHook.isAvailable();
        double money = Math.max(0, config.getDouble("costs.money")) * costFactor;
        if (economy && money > 0 && !EconomyHook.has(player, money)) {
            Message.NOT_ENOUGH_MONEY.sendActionBar(player, "%amount%", EconomyHook.format(money));
            return;
        }

        // Other plugins can cancel the tree cut here; cancelling skips the cut and all costs,
        // while the break event itself is not cancelled.
        WoodCutterEvent woodCutterEvent = new WoodCutterEvent(e);
        Bukkit.getPluginManager().callEvent(woodCutterEvent);
        if (woodCutterEvent.isCancelled()) return;

        int max = Cutter.maxBlocks(player, config, level);
        Cutter cutter = new Cutter(instance, player, block, max);
        int logs = cutter.cut();
        // logs counts the blocks cut besides the broken one; with none, nothing is charged,
        // delayed or rewarded.
        if (logs == 0) return;

        // Charges are taken only after the checks above passed, so food and levels stay at or
        // above zero.
        if (hunger > 0) player.setFoodLevel(player.getFoodLevel() - hunger);
        if (experience > 0) player.setLevel(player.getLevel() - experience);
        if (economy && money > 0) EconomyHook.withdraw(player, money);
        // Stores the cut's time as the start of the cooldown that remainingDelay measures.
        if (delayed) instance.getDelays().put(player.getUniqueId(), System.currentTimeMillis());
        Statistics.recordTree(block.getType(), axe.getType(), logs, level);
        instance.getSkill().reward(player, logs + 1);
        // The reward counts the same logs as the skill, the broken block included.
        double reward = config.getDouble("economy.reward-per-log") * (logs + 1);
        // Paid and announced only when the deposit succeeds. For example, reward-per-log 0.5 with
        // 9 logs gives 0.5 × 10 = 5.0.
        if (economy && reward > 0 && EconomyHook.deposit(player, reward)) {
            Message.ECONOMY_REWARD.send(player, "%amount%", EconomyHook.format(reward));
        }
    }

    /**
     * Lets the Axe Saver perk spare the axe from damage while a tree is being cut.
     */
    @EventHandler(ignoreCancelled = true)
    public void onAxeDamage(PlayerItemDamageEvent e) {
        Player player = e.getPlayer();
        // Only axe damage taken while a tree cut is running is considered.
        if (!Cutter.isCuttingTree(player) || !WoodCutterEnchantment.isAxe(e.getItem())) return;
        double chance = instance.getSkill().perk(player, Skill.PERK_AXE_SAVER);
        // The perk is a percent chance: a value of 30 cancels about three damage events in ten.
        if (chance > 0 && ThreadLocalRandom.current().nextDouble(100) < chance) e.setCancelled(true);
    }

    /**
     * Refuses breaking a replanted sapling while replant.protect is on; otherwise its mark goes.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSaplingBreak(BlockBreakEvent e) {
        // Runs at HIGH, before this class's HIGHEST and MONITOR break handlers, which skip the
        // event once it is cancelled here.
        if (!PlantedSaplings.isPlanted(e.getBlock())) return;
        if (instance.getConfigData().getBoolean("replant.protect")) {
            e.setCancelled(true);
            Message.SAPLING_PROTECTED.sendActionBar(e.getPlayer());
        } else {
            PlantedSaplings.unmark(e.getBlock());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLogBreak(BlockBreakEvent e) {
        // At MONITOR the break is final, so the placed-log mark is cleared only for blocks that
        // really broke.
        if (Cutter.isWood(e.getBlock().getType())) PlacedLogs.unmark(e.getBlock());
    }

    /**
     * Sends freshly cut drops into the chopping player's inventory. What doesn't fit into a full inventory stays as
     * item entities.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockDrop(BlockDropItemEvent e) {
        Player player = e.getPlayer();
        // Only drops from a block that the player's current cut broke are handled.
        if (!Cutter.isCutBy(player, e.getBlock())) return;
        // While a toppling tree takes the drops, they fall where it lands instead.
        e.getItems().removeIf(item -> Cutter.dropWhereItLands(player, e.getBlock(), item.getItemStack()));
        if (!Cutter.dropsToInventory(instance, player)) return;

        Iterator<Item> items = e.getItems().iterator();
        while (items.hasNext()) {
            Item item = items.next();
            // addItem returns what did not fit; with a single stack passed, at most one entry is
            // left, and it becomes the item's new stack.
            Map<Integer, ItemStack> leftover = player.getInventory().addItem(item.getItemStack());
            if (leftover.isEmpty()) {
                items.remove();
            } else {
                item.setItemStack(leftover.values().iterator().next());
            }
        }
    }
}
