/*
 * Acts as the plugin's entry point: onEnable builds the config, message, skill and updater
 * objects, registers the listeners and the command, and publishes itself through a static instance
 * so other code can reach those objects. The WorldGuard hook is registered earlier, in onLoad, and
 * only reported later in hookPlugins. Per-player cooldowns live in a concurrent map that
 * remainingDelay prunes and reads. Metrics charts read live config values and Statistics counters
 * each time they are sampled, and none are added in offline mode. onDisable calls Cutter.landAll,
 * stops chopping and saves skill data.
 */
package com.brisavel.woodcutter;

import com.brisavel.woodcutter.commands.CommandWoodCutter;
import com.brisavel.woodcutter.enchantments.WoodCutterEnchantment;
import com.brisavel.woodcutter.files.ConfigData;
import com.brisavel.woodcutter.files.MessageData;
import com.brisavel.woodcutter.hooks.PlaceholderHook;
import com.brisavel.woodcutter.hooks.WorldGuardHook;
import com.brisavel.woodcutter.listeners.AnvilListener;
import com.brisavel.woodcutter.listeners.BlockBreakListener;
import com.brisavel.woodcutter.listeners.BlockPlaceListener;
import com.brisavel.woodcutter.listeners.EnchantListener;
import com.brisavel.woodcutter.listeners.MenuListener;
import com.brisavel.woodcutter.listeners.SourcesListener;
import com.brisavel.woodcutter.platform.Platform;
import com.brisavel.woodcutter.skill.Skill;
import com.brisavel.woodcutter.utils.Debug;
import com.brisavel.woodcutter.utils.Permissions;
import com.brisavel.woodcutter.utils.Statistics;
import com.brisavel.woodcutter.utils.TaskManager;
import com.brisavel.woodcutter.utils.Updater;
import com.brisavel.woodcutter.woodcutting.Chopping;
import com.brisavel.woodcutter.woodcutting.Cutter;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.AdvancedPie;
import org.bstats.charts.SimplePie;
import org.bstats.charts.SingleLineChart;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.Nullable;

public class WoodCutter extends JavaPlugin {

    /**
     * Assigned only in onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static WoodCutter instance = null;
    /**
     * Maps a player UUID to the time in milliseconds of their last recorded usage; it is handed
     * out by getDelays and pruned inside remainingDelay, so it is a ConcurrentHashMap.
     */
    private final Map<UUID, Long> delays = new ConcurrentHashMap<>();
    private ConfigData configData;
    private MessageData messageData;
    private Skill skill;
    private Updater updater;
    private WorldGuardHook worldGuard;
    private Chopping chopping;

    public static WoodCutter getInstance() {
        return instance;
    }

    /**
     * Reads the JVM system property woodcutter.offline, which is true only when it equals "true"
     * ignoring case; when true, hookMetrics adds no charts.
     */
    public static boolean isOffline() {
        return Boolean.getBoolean("woodcutter.offline");
    }

    public ConfigData getConfigData() {
        return configData;
    }

    public MessageData getMessageData() {
        return messageData;
    }

    public Skill getSkill() {
        return skill;
    }

    public Updater getUpdater() {
        return updater;
    }

    public Chopping getChopping() {
        return chopping;
    }

    public Map<UUID, Long> getDelays() {
        return delays;
    }

    /**
     * Returns the whole seconds still left on the player's cooldown, or 0 when delays are
     * disabled, the player has the bypass permission, no usage is recorded, or the recorded usage
     * has expired.
     */
    public long remainingDelay(final Player player) {
        if (!configData.getBoolean("delay.enabled") || player.hasPermission("woodcutter.bypass.delay")) {
            return 0;
        }
        final long now = System.currentTimeMillis();
        final int longest = configData.getInt("delay.time");
        // The cooldown is the smaller of delay.time and the lowest number in the player's
        // woodcutter.delay.<n> permissions; with no such permission the MAX_VALUE fallback keeps
        // delay.time. Example: delay.time 30 with woodcutter.delay.10 gives 10.
        final int seconds = Math.min(longest, Permissions.numbers(player, "woodcutter.delay.").min().orElse(Integer.MAX_VALUE));
        // The skill perk then shortens it, clamped at zero, and the result becomes milliseconds.
        // Example: 10 seconds minus a perk of 3 gives 7000 ms.
        final long delay = (long) (Math.max(0, seconds - skill.perk(player, Skill.PERK_DELAY)) * 1000);

        // Drops every player's entry older than the full delay.time, not only this player's, so
        // stale entries do not accumulate in the map.
        delays.values().removeIf(time -> time + longest * 1000L <= now);

        final Long lastUsage = delays.get(player.getUniqueId());
        // Remaining milliseconds are rounded up to whole seconds by adding 999 before dividing.
        // Example: 1500 ms left gives (1500 + 999) / 1000 = 2, and 1 ms left gives 1.
        return (lastUsage == null || lastUsage + delay <= now) ? 0 : (lastUsage + delay - now + 999) / 1000;
    }

    /**
     * Null when WorldGuard is not installed or registering the hook failed in onLoad.
     */
    @Nullable
    public WorldGuardHook getWorldGuard() {
        return worldGuard;
    }

    @Override
    public void onLoad() {
        // Runs before onEnable. LinkageError is caught along with runtime exceptions, so a
        // class-linking failure inside the hook leaves worldGuard null and only logs a warning
        // instead of failing the load.
        if (getServer().getPluginManager().getPlugin("WorldGuard") != null) {
            try {
                worldGuard = WorldGuardHook.register();
            } catch (final LinkageError | RuntimeException ex) {
                getLogger().warning("Couldn't hook into WorldGuard: " + ex);
            }
        }
    }

    @Override
    public void onEnable() {
        // Set before anything else so getInstance is non-null for the rest of the start-up
        // sequence.
        instance = this;

        Debug.init(this);
        // Config is created first; remainingDelay, reload and every metrics chart read it.
        configData = new ConfigData(this);
        messageData = new MessageData(this);
        skill = new Skill(this);
        // Schedules skill.save asynchronously on a repeating timer with the argument 5; onDisable
        // saves once more at shutdown.
        TaskManager.asyncTimer(skill::save, 5);
        updater = new Updater(this);

        // Must come after the updater is built, because registerEvents registers that updater as a
        // listener; it also creates chopping.
        registerEvents();

        final PluginCommand command = getCommand("woodcutter");
        // getCommand returns null when the command is not declared in the plugin description, and
        // then no executor or tab completer is set.
        if (command != null) {
            final CommandWoodCutter executor = new CommandWoodCutter(this);
            command.setExecutor(executor);
            command.setTabCompleter(executor);
        }

        hookPlugins();
        hookMetrics();

        // Only logs a notice when the platform name is spigot; behaviour is otherwise unchanged.
        if (Platform.get().name().equals("spigot")) {
            Debug.log("Spigot gets basic support - Paper is recommended for WoodCutter: https://papermc.io");
        }
        Debug.log("If you like WoodCutter, please leave a review where you downloaded it:");
        Debug.log("  Modrinth: https://modrinth.example/plugin/woodcutter");
        Debug.log("  Hangar:   https://hangar.example/woodcutter");
        Debug.log("  SpigotMC: https://spigot.example/resources/woodcutter");
        Debug.log("Ideas and bugs: https://issues.example/woodcutter");
    }

    @Override
    public void onDisable() {
        // The null checks cover fields that stay unset if onEnable stopped part way;
        // Cutter.landAll is static and is called unconditionally.
        Cutter.landAll();
        if (chopping != null) {
            chopping.stopAll();
        }
        if (skill != null) {
            skill.save();
        }
    }

    /**
     * Reloads config and messages in place and re-runs the update check; listeners, the command,
     * the skill object and metrics are not rebuilt.
     */
    public void reload() {
        Debug.recordAction("Reloading Plugin");
        configData.load();
        messageData.load();
        updater.check();
    }

    private void registerEvents() {
        PluginManager pluginManager = getServer().getPluginManager();
        pluginManager.registerEvents(new BlockBreakListener(this), this);
        pluginManager.registerEvents(new BlockPlaceListener(), this);
        pluginManager.registerEvents(new EnchantListener(this), this);
        pluginManager.registerEvents(new AnvilListener(), this);
        pluginManager.registerEvents(new SourcesListener(this), this);
        pluginManager.registerEvents(new MenuListener(this), this);
        pluginManager.registerEvents(updater, this);
        // Chopping is created here, after the other listeners, and is both stored for getChopping
        // and registered as a listener.
        chopping = new Chopping(this);
        pluginManager.registerEvents(chopping, this);
    }

    private void hookPlugins() {
        if (worldGuard != null) {
            Debug.log("Hooked into WorldGuard: region flag 'woodcutter'");
        }

        // Unlike the WorldGuard check in onLoad, this requires PlaceholderAPI to be enabled, not
        // just present; register returning false only skips the log line.
        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            try {
                if (new PlaceholderHook(this).register()) {
                    Debug.log("Hooked into PlaceholderAPI");
                }
            } catch (final LinkageError | RuntimeException ex) {
                Debug.warn("Couldn't hook into PlaceholderAPI: " + ex);
            }
        }
    }

    private void hookMetrics() {
        if (isOffline()) {
            return;
        }
        // Each chart supplier below is evaluated when metrics are sampled, not now, so it reports
        // the config as it stands at that moment, including after a reload.
        final Metrics metrics = new Metrics(this, 3789);

        metrics.addCustomChart(new SimplePie("destroy_fake_trees", () -> Boolean.toString(getConfigData().getBoolean("destroy-fake-trees"))));
        metrics.addCustomChart(new SimplePie("require_sneaking", () -> enabled("require-sneaking")));
        metrics.addCustomChart(new SimplePie("delay", () ->
                !getConfigData().getBoolean("delay.enabled") ? "disabled" : Statistics.range(getConfigData().getInt("delay.time"), 10, 30, 60, 300) + "s"));
        metrics.addCustomChart(new SimplePie("delay_message", () -> getConfigData().getString("delay.message").isEmpty() ? "disabled" : "enabled"));
        metrics.addCustomChart(new SimplePie("max_blocks", () -> Statistics.range(getConfigData().getInt("maxblocks"), 50, 100, 120, 250, 500)));
        metrics.addCustomChart(new SimplePie("max_level", () -> Integer.toString(WoodCutterEnchantment.maxLevel())));
        metrics.addCustomChart(new SimplePie("enchanting_level", () -> Integer.toString(getConfigData().getInt("level"))));
        metrics.addCustomChart(new SimplePie("enchanting_chance", () ->
                Statistics.range((int) Math.ceil(getConfigData().getDouble("chance")), 10, 25, 50, 75, 99) + "%"));
        metrics.addCustomChart(new SimplePie("disabled_worlds", () -> Statistics.range(getConfigData().getList("disabled-worlds").size(), 1, 2, 5, 10)));
        metrics.addCustomChart(new SimplePie("goodie", () -> getConfigData().getString("goodie").toLowerCase(Locale.ROOT)));
        metrics.addCustomChart(new SimplePie("animation", () ->
                !getConfigData().getBoolean("animation.enabled") ? "disabled"
                        : Statistics.range(getConfigData().getInt("animation.blocks-per-tick"), 1, 2, 4, 8) + " per tick"));
        metrics.addCustomChart(new SimplePie("fast_leaf_decay", () -> enabled("fast-leaf-decay")));
        metrics.addCustomChart(new SimplePie("replant", () ->
                !getConfigData().getBoolean("replant.enabled") ? "disabled"
                        : getConfigData().getBoolean("replant.free") ? "free" : "from inventory"));
        metrics.addCustomChart(new SimplePie("drops_to_inventory", () -> enabled("drops-to-inventory")));
        metrics.addCustomChart(new SimplePie("bonus_drops", () ->
                Statistics.range((int) Math.ceil(getConfigData().getDouble("bonus-drops.chance")), 5, 10, 25, 50) + "%"));
        metrics.addCustomChart(new SimplePie("costs", () -> {
            final boolean hunger = getConfigData().getInt("costs.hunger") > 0;
            final boolean experience = getConfigData().getInt("costs.experience") > 0;
            // Example: hunger cost 2 and experience cost 0 reports "hunger"; both at zero reports
            // "none".
            return (hunger && experience) ? "hunger and experience" : hunger ? "hunger" : experience ? "experience" : "none";
        }));
        metrics.addCustomChart(new SimplePie("protect_axe", () -> enabled("protect-axe")));
        metrics.addCustomChart(new SimplePie("experience_drops", () ->
                getConfigData().getDouble("experience-drops.per-log") > 0 ? "enabled" : "disabled"));
        metrics.addCustomChart(new SimplePie("skill", () -> enabled("skill.enabled")));
        metrics.addCustomChart(new SimplePie("folia", () -> TaskManager.isFolia() ? "yes" : "no"));
        metrics.addCustomChart(new SimplePie("changed_settings", () -> Statistics.range(getConfigData().changedSettings().size(), 3, 10)));
        // Each changed key is reported with the value 1, and a duplicate key in changedSettings
        // collapses into a single entry.
        metrics.addCustomChart(new AdvancedPie("changed_setting_names", () -> {
            final Map<String, Integer> settings = new HashMap<>();
            for (final String key : getConfigData().changedSettings()) {
                settings.put(key, 1);
            }
            return settings;
        }));

        // These suppliers call the Statistics take methods each time metrics are sampled.
        metrics.addCustomChart(new SingleLineChart("trees_cut", Statistics::takeTrees));
        metrics.addCustomChart(new SingleLineChart("logs_cut", Statistics::takeLogs));
        metrics.addCustomChart(new SingleLineChart("enchantments", Statistics::takeEnchantments));
        metrics.addCustomChart(new AdvancedPie("tree_types", Statistics::takeTreeTypes));
        metrics.addCustomChart(new AdvancedPie("axes", Statistics::takeAxes));
        metrics.addCustomChart(new AdvancedPie("enchantment_sources", Statistics::takeEnchantmentSources));
        metrics.addCustomChart(new AdvancedPie("enchantment_levels", Statistics::takeEnchantmentLevels));
        metrics.addCustomChart(new AdvancedPie("usage", Statistics::takeUsage));
        metrics.addCustomChart(new AdvancedPie("menu", Statistics::takeMenu));
        // Reports only those names from RELATED_PLUGINS that are currently enabled, each with the
        // value 1.
        metrics.addCustomChart(new AdvancedPie("related_plugins", () -> {
            final Map<String, Integer> plugins = new HashMap<>();
            for (final String name : RELATED_PLUGINS) {
                if (getServer().getPluginManager().isPluginEnabled(name)) {
                    plugins.put(name, 1);
                }
            }
            return plugins;
        }));
    }

    /**
     * Turns a boolean config key into the "enabled" or "disabled" label that several charts share.
     */
    private String enabled(final String key) {
        return getConfigData().getBoolean(key) ? "enabled" : "disabled";
    }

    /**
     * Immutable list read by the related_plugins chart; List.of rejects null elements and any
     * later modification.
     */
    private static final List<String> RELATED_PLUGINS = List.of(
            "WorldGuard", "GriefPrevention", "Towny", "Lands", "Residence", "PlotSquared",
            "CoreProtect", "mcMMO", "Jobs", "AuraSkills", "ItemsAdder", "Oraxen", "Nexo",
            "EasyPrefix", "ViaVersion", "PlaceholderAPI");
}
