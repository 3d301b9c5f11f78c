package com.brisavel.woodcutter.skill;

import com.brisavel.woodcutter.WoodCutter;
import com.brisavel.woodcutter.files.ConfigData;
import com.brisavel.woodcutter.platform.Platform;
import com.brisavel.woodcutter.utils.Debug;
import com.brisavel.woodcutter.utils.Message;
import com.brisavel.woodcutter.utils.TaskManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * The optional chopping skill: players gather experience for every tree
 * they cut and grow through levels that grant perks and unlocks.
 * {@link #isEnabled()} gates every perk, unlock and experience gain.
 */
public class Skill {

    /**
     * Perk keys looked up as `skill.perks.&lt;key&gt;` in the config. The
     * configured value is scaled linearly from 0 at level 0 up to the
     * configured value at {@link #maxLevel()}.
     */
    public static final String PERK_SPEED = "speed";
    public static final String PERK_DELAY = "delay";
    public static final String PERK_MAX_BLOCKS = "max-blocks";
    public static final String PERK_BONUS_DROPS = "bonus-drops";
    public static final String PERK_AXE_SAVER = "axe-saver";
    public static final String PERK_COSTS = "costs";
    public static final String PERK_FORESTER_LUCK = "forester-luck";

    /**
     * Unlock keys looked up as `skill.unlocks.&lt;key&gt;` in the config:
     * a value above 0 is the level players have to reach to unlock the
     * reward, a value of 0 (or less) disables the reward completely.
     */
    public static final String UNLOCK_REPLANT = "replant";
    public static final String UNLOCK_DROPS_TO_INVENTORY = "drops-to-inventory";

    /**
     * Upper bound for maxLevel(); it also caps the scan in levelOf at 1000 steps.
     */
    private static final int LEVEL_LIMIT = 1000;
    private static final String FILE = "levels.yml";
    private static final String PLAYERS = "players";

    private final WoodCutter instance;
    /**
     * save() iterates this map while reward() may put into it; ConcurrentHashMap iteration
     * tolerates such concurrent changes.
     */
    private final Map<UUID, Entry> entries = new ConcurrentHashMap<>();
    private volatile boolean changed;

    public Skill(WoodCutter instance) {
        this.instance = instance;
        this.load();
    }

    /**
     * Loads all stored levels from `levels.yml`. Broken entries are
     * skipped with a warning instead of failing the whole file.
     */
    private void load() {
        var file = new File(this.instance.getDataFolder(), FILE);
        if (!file.exists()) return;
        var config = YamlConfiguration.loadConfiguration(file);
        var data = config.getConfigurationSection(PLAYERS);
        if (data == null) return;
        for (var key : data.getKeys(false)) {
            try {
                // A malformed key throws IllegalArgumentException and the entry is skipped.
                // Missing fields default to the name "?" and 0.
                var uuid = UUID.fromString(key);
                this.entries.put(uuid, new Entry(
                    data.getString(key + ".name", "?"),
                    data.getLong(key + ".xp"),
                    data.getLong(key + ".trees")));
            } catch (IllegalArgumentException e) {
                Debug.warn("Skipped invalid player '" + key + "' in file '" + FILE + "'");
            }
        }
    }

    /**
     * Atomically saves the levels to `levels.yml` (when there is something
     * to save). Writing failures keep the data marked as changed, so the
     * next save retries.
     */
    public synchronized void save() {
        if (!this.changed) return;
        // Cleared before the snapshot, so a reward() during the save sets it again and is written
        // next time.
        this.changed = false;
        var config = new YamlConfiguration();
        this.entries.forEach((uuid, entry) -> {
            config.set(PLAYERS + "." + uuid + ".name", entry.name());
            config.set(PLAYERS + "." + uuid + ".xp", entry.xp());
            config.set(PLAYERS + "." + uuid + ".trees", entry.trees());
        });
        try {
            var target = this.instance.getDataFolder().toPath().resolve(FILE);
            // Written to a temporary file and then moved over levels.yml, so an interrupted write
            // leaves the previous file intact.
            var temp = target.resolveSibling(FILE + ".tmp");
            Files.createDirectories(target.getParent());
            Files.writeString(temp, config.saveToString(), StandardCharsets.UTF_8);
            try {
                Files.move(temp, target,
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            // Restores the flag cleared above, so the next save retries.
            this.changed = true;
            Debug.warn("Couldn't save file '" + FILE + "': " + e);
        }
    }

    public boolean isEnabled() {
        return this.instance.getConfigData().getBoolean("skill.enabled");
    }

    public int maxLevel() {
        // A setting of 0 or less gives 1, and 5000 gives 1000. The lower bound keeps the division
        // in perk() nonzero.
        return Math.max(1, Math.min(LEVEL_LIMIT, this.instance.getConfigData().getInt("skill.max-level")));
    }

    /**
     * The total amount of experience needed to reach a level:
     * `level * xp-first-level + xp-increase * level * (level - 1) / 2`,
     * so every level needs `xp-first-level + xp-increase * (level - 1)` more.
     */
    public long xpForLevel(int level) {
        var config = this.instance.getConfigData();
        long first = Math.max(1, config.getInt("skill.xp-first-level"));
        long increase = Math.max(0, config.getInt("skill.xp-increase"));
        // Example with xp-first-level 100 and xp-increase 50: levels 1, 2 and 3 need 100, 250 and
        // 450 in total, and level 0 needs 0.
        return level * first + increase * level * (level - 1) / 2;
    }

    /**
     * The level a total amount of experience corresponds to (0-{@link #maxLevel()}).
     */
    public int levelOf(long xp) {
        int max = this.maxLevel();
        int level = 0;
        while (level < max && xp >= this.xpForLevel(level + 1)) level++;
        return level;
    }

    public long xp(UUID player) {
        var entry = this.entries.get(player);
        return entry == null ? 0 : entry.xp();
    }

    public long trees(UUID player) {
        var entry = this.entries.get(player);
        return entry == null ? 0 : entry.trees();
    }

    public Entry entry(Player player) {
        var entry = this.entries.get(player.getUniqueId());
        // Unknown players get a fresh zero entry that isn't stored here.
        return entry == null ? new Entry(player.getName(), 0, 0) : entry;
    }

    public int level(UUID player) {
        return this.levelOf(this.xp(player));
    }

    /**
     * The current value of a perk: 0 when the skill is disabled, otherwise
     * the configured value scaled to the player's level - at {@link #maxLevel()}
     * that is the configured value itself, and it never exceeds it.
     */
    public double perk(Player player, String perk) {
        return this.perk(this.level(player.getUniqueId()), perk);
    }

    private double perk(int level, String perk) {
        if (!this.isEnabled()) return 0;
        double value = Math.max(0, this.instance.getConfigData().getDouble("skill.perks." + perk));
        // Negative settings count as 0. Example: a setting of 20 at level 5 of 50 gives 2.0.
        // levelOf never returns more than maxLevel(), so the result never exceeds the setting.
        return value * level / this.maxLevel();
    }

    /**
     * Whether a skill unlock is reached at the player's level: the skill
     * has to be enabled, the reward has to be configured (level above 0)
     * and the player's level has to be high enough.
     */
    public boolean isUnlocked(Player player, String unlock) {
        return this.isUnlocked(this.level(player.getUniqueId()), unlock);
    }

    private boolean isUnlocked(int level, String unlock) {
        if (!this.isEnabled()) return false;
        int required = this.instance.getConfigData().getInt("skill.unlocks." + unlock);
        // A required level of 0 or less disables the unlock at every level.
        return required > 0 && level >= required;
    }

    /**
     * The skill info lines describing the perks and unlocks the player's
     * level grants (empty -> nothing configured). Perks that round to zero
     * are skipped, never shown as "0%".
     */
    public List<String> describePerks(Player player) {
        return this.describePerks(this.level(player.getUniqueId()));
    }

    /**
     * The perk lines for a given level. Perks with no effect are skipped:
     * values rounding to zero, the speed perk unless the animation is
     * enabled outside of the topple mode, the delay perk unless the delay
     * is enabled and the costs perk when no costs are configured.
     */
    private List<String> describePerks(int level) {
        List<String> lines = new ArrayList<>();
        var config = this.instance.getConfigData();
        boolean layered = config.getBoolean("animation.enabled")
            && !config.getString("animation.mode").equalsIgnoreCase("topple");
        boolean costsUsed = config.getInt("costs.hunger") > 0
            || config.getInt("costs.experience") > 0
            || config.getDouble("costs.money") > 0;

        // Speed is rounded to whole numbers and max blocks is floored (3.7 shows as 3) before
        // addPerk rounds to one decimal.
        if (layered) addPerk(lines, Message.SKILL_PERK_SPEED, Math.round(this.perk(level, PERK_SPEED)));
        if (config.getBoolean("delay.enabled")) addPerk(lines, Message.SKILL_PERK_DELAY, this.perk(level, PERK_DELAY));
        addPerk(lines, Message.SKILL_PERK_MAX_BLOCKS, Math.floor(this.perk(level, PERK_MAX_BLOCKS)));
        addPerk(lines, Message.SKILL_PERK_BONUS_DROPS, this.perk(level, PERK_BONUS_DROPS));
        addPerk(lines, Message.SKILL_PERK_AXE_SAVER, this.perk(level, PERK_AXE_SAVER));
        if (costsUsed) addPerk(lines, Message.SKILL_PERK_COSTS, this.perk(level, PERK_COSTS));
        addPerk(lines, Message.SKILL_PERK_FORESTER_LUCK, this.perk(level, PERK_FORESTER_LUCK));
        if (this.isUnlocked(level, UNLOCK_REPLANT)) lines.add(Message.SKILL_UNLOCK_REPLANT.getText());
        if (this.isUnlocked(level, UNLOCK_DROPS_TO_INVENTORY)) lines.add(Message.SKILL_UNLOCK_DROPS_TO_INVENTORY.getText());
        // Drops unlock lines whose message is configured empty.
        lines.removeIf(String::isEmpty);
        return lines;
    }

    private static void addPerk(List<String> lines, Message message, double value) {
        // Rounds to one decimal: 2.46 shows as 2.5 and 3.04 as "3". A value of 0.04 rounds to 0
        // and is skipped.
        double rounded = Math.round(value * 10) / 10.0;
        if (rounded <= 0) return;
        lines.add(message.getText("%value%",
            rounded == Math.rint(rounded) ? Long.toString((long) rounded) : Double.toString(rounded)));
    }

    /**
     * Counts one finished tree for a player, grants the experience for its
     * logs (none when the skill is disabled) and - when the gained
     * experience crossed a level border - notifies and rewards them.
     */
    public void reward(Player player, int logs) {
        var entry = this.entry(player);
        long gained = !this.isEnabled() ? 0
            : (long) logs * Math.max(0, this.instance.getConfigData().getInt("skill.xp-per-log"));
        long before = entry.xp();
        long xp = before + gained;
        this.entries.put(player.getUniqueId(), new Entry(player.getName(), xp, entry.trees() + 1));
        this.changed = true;
        // When no experience is gained, there is no action bar and no level-up.
        if (gained <= 0) return;
        int reached = this.levelOf(xp);
        var levelText = Integer.toString(reached);
        if (reached >= this.maxLevel()) {
            Message.SKILL_XP_MAX.sendActionBar(player, "%xp%", Long.toString(gained), "%level%", levelText);
        } else {
            // Progress is shown within the current level: with the example values, 300 experience
            // shows 50 of 200 (450 - 250).
            long levelXp = this.xpForLevel(reached);
            Message.SKILL_XP.sendActionBar(player, "%xp%", Long.toString(gained),
                "%level%", levelText,
                "%current%", Long.toString(xp - levelXp),
                "%needed%", Long.toString(this.xpForLevel(reached + 1) - levelXp));
        }
        if (reached > this.levelOf(before)) this.announceLevel(player, this.levelOf(before), reached);
    }

    private void announceLevel(Player player, int from, int to) {
        var level = Integer.toString(to);
        Message.SKILL_LEVEL_UP.send(player, "%level%", level);
        // Only the perks and unlocks that are new compared to the previous
        // level are announced (on jumps over several levels: compared to
        // the level before the jump). The title shows the reached level.
        var perks = this.describePerks(to);
        // Lines are compared by their full text, so a perk whose shown value rose (2 to 2.5) stays
        // in the list and is shown again.
        perks.removeAll(this.describePerks(from));
        perks.forEach(player::sendMessage);
        // Rewards run for every passed level in ascending order, including levels skipped in one
        // jump.
        for (int passed = from + 1; passed <= to; passed++) this.runRewards(player, passed);
        var title = Message.SKILL_LEVEL_UP_TITLE.getText("%level%", level);
        var subtitle = Message.SKILL_LEVEL_UP_SUBTITLE.getText("%level%", level);
        // When both texts are empty, there is neither a title nor the sound.
        if (title.isEmpty() && subtitle.isEmpty()) return;
        Platform.get().showTitle(player, title, subtitle, 10, 70, 20);
        player.playSound(player.getLocation(), "minecraft:entity.player.levelup", 1f, 1f);
    }

    /**
     * Runs the configured reward commands for a reached level (each
     * `level: command` entry only matches its own level). `%player%`,
     * `%uuid%` and `%level%` are replaced. The commands are dispatched by
     * the console in a global task.
     */
    private void runRewards(Player player, int level) {
        List<String> commands = new ArrayList<>();
        for (var reward : this.instance.getConfigData().getList("skill.rewards")) {
            int separator = reward.indexOf(':');
            // Entries without a colon, or with the colon first, are skipped without a warning.
            if (separator <= 0) continue;
            try {
                if (Integer.parseInt(reward.substring(0, separator).trim()) != level) continue;
            } catch (NumberFormatException e) {
                Debug.warn("Skipped the invalid reward '" + reward + "', it has to start with a level like '10: '");
                continue;
            }
            var command = reward.substring(separator + 1).trim();
            // dispatchCommand expects the command line without a leading slash.
            if (command.startsWith("/")) command = command.substring(1);
            if (command.isEmpty()) continue;
            commands.add(command
                .replace("%player%", player.getName())
                .replace("%uuid%", player.getUniqueId().toString())
                .replace("%level%", Integer.toString(level)));
        }
        if (commands.isEmpty()) return;
        // All matching commands run in one task, and no task is scheduled when nothing matches.
        TaskManager.global(() -> commands.forEach(command ->
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command)));
    }

    /**
     * The stored entry of the player with that name (case-insensitive),
     * null when no entry is stored for that name.
     */
    @Nullable
    public Entry find(String name) {
        for (var entry : this.entries.values()) {
            // Returns the first match in map iteration order, which is undefined when several
            // entries share a name.
            if (entry.name().equalsIgnoreCase(name)) return entry;
        }
        return null;
    }

    /**
     * The stored entries with the most experience, best first.
     */
    public List<Entry> top(int amount) {
        // Entries with equal experience have no defined order. amount must not be negative, since
        // Stream.limit throws IllegalArgumentException for it.
        return this.entries.values().stream()
            .sorted(Comparator.comparingLong(Entry::xp).reversed())
            .limit(amount)
            .toList();
    }

    /**
     * The player's name at the time the entry was last updated - kept so
     * the top list can show a name even for players that are currently
     * offline.
     */
    public record Entry(String name, long xp, long trees) {
    }

}
