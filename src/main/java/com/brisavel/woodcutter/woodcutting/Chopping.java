package com.brisavel.woodcutter.woodcutting;

import com.brisavel.woodcutter.WoodCutter;
import com.brisavel.woodcutter.files.ConfigData;
import com.brisavel.woodcutter.platform.Platform;
import com.brisavel.woodcutter.utils.Message;
import com.brisavel.woodcutter.utils.TaskManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageAbortEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.jetbrains.annotations.Nullable;

/**
 * Slows down breaking a tree's log by the size of the tree: a temporary break speed modifier is added while
 * the player chops, and the progress is shown on a boss bar or the action bar.
 * <p>
 * The modifier is identified by its key, so {@link #start} replaces the previous session and {@link #removeModifier}
 * clears it wherever a session ends.
 */
public final class Chopping implements Listener {

    /**
     * Ticks the player may look away from the chopped block before the session ends.
     */
    private static final int AWAY_TICKS = 5;

    private final WoodCutter instance;

    /**
     * One session per player. Pending ticks compare their own session against this map by
     * identity, so a replaced session stops ticking.
     */
    private final Map<UUID, Session> sessions = new ConcurrentHashMap<>();

    public Chopping(WoodCutter instance) {
        this.instance = instance;
    }

    /**
     * A new key is built on every call and matched by equals, so any session's modifier can be
     * found by it.
     */
    private static NamespacedKey key() {
        return new NamespacedKey(WoodCutter.getInstance(), "chopping");
    }

    /**
     * The break speed attribute, looked up under both of its registry names.
     */
    @Nullable
    public static Attribute breakSpeed() {
        // The first name the attribute registry knows wins. Null means neither name is registered,
        // and then no slowdown is applied.
        for (String name : List.of("block_break_speed", "player.block_break_speed")) {
            Attribute attribute = Registry.ATTRIBUTE.get(NamespacedKey.minecraft(name));
            if (attribute != null) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * How many times longer the break takes, never below 1 and never above the configured maximum.
     * The slowdown is given in percent per log.
     */
    static double factor(int logs, double slowdownPerLog, double maxFactor) {
        if (slowdownPerLog <= 0) {
            return 1;
        }
        // Example: 10 logs at 5 percent each give 1 + 10 * 5 / 100 = 1.5. With 60 logs the raw 4.0
        // is capped at a maximum of 3. A maximum below 1 is treated as 1.
        return Math.max(1, Math.min(Math.max(1, maxFactor), 1 + logs * slowdownPerLog / 100));
    }

    public void start(Player player, Block block, int maxBlocks) {
        ConfigData config = instance.getConfigData();
        double slowdown = config.getDouble("chopping.slowdown-per-log");
        if (slowdown <= 0 || player.getGameMode() == GameMode.CREATIVE) {
            return;
        }

        // The old bar and modifier are cleared first, so the new modifier with the same key never
        // sits next to an old one.
        stop(player);
        int others = new Cutter(instance, player, block, maxBlocks).count();
        // The clicked log is added to the count of the others. With no other logs the block is not
        // treated as a tree and nothing is slowed.
        int logs = others == 0 ? 0 : others + 1;
        if (logs == 0) {
            return;
        }
        double factor = factor(logs, slowdown, config.getDouble("chopping.max-factor"));

        Attribute attribute = breakSpeed();
        AttributeInstance speed = attribute == null ? null : player.getAttribute(attribute);
        if (factor <= 1 || speed == null) {
            return;
        }
        // MULTIPLY_SCALAR_1 multiplies the speed by 1 plus the amount. A factor of 2 gives an
        // amount of -0.5, which halves the break speed.
        speed.addModifier(new AttributeModifier(key(), 1 / factor - 1, AttributeModifier.Operation.MULTIPLY_SCALAR_1, EquipmentSlotGroup.ANY));

        String progress = config.getString("chopping.progress").toLowerCase(Locale.ROOT);
        String title = Message.CHOPPING.getText("%logs%", Integer.toString(logs));

        // Only "bossbar" creates a bar and only "actionbar" uses the action bar; any other value
        // shows no progress at all.
        BossBar bar = progress.equals("bossbar") ? Bukkit.createBossBar(title, BarColor.GREEN, BarStyle.SEGMENTED_10) : null;
        if (bar != null) {
            bar.setProgress(0.0D);
        }

        Session session = new Session(block, title, bar, progress.equals("actionbar"));
        // The session is stored before the first tick is scheduled, so that tick finds itself as
        // the current session.
        sessions.put(player.getUniqueId(), session);
        if (bar != null) {
            bar.addPlayer(player);
        }
        // The second task removes the session only if it is still this one, so it never drops a
        // newer session.
        TaskManager.runLater(player, () -> tick(player, session), () -> sessions.remove(player.getUniqueId(), session), 1);
    }

    private void tick(Player player, Session session) {
        if (sessions.get(player.getUniqueId()) != session) {
            return; // superseded by a newer session
        }

        Block target = player.getTargetBlockExact(6);
        // The counter starts again at 0 whenever the player looks back. After six ticks in a row
        // looking elsewhere the session ends.
        session.away = session.block.equals(target) ? 0 : session.away + 1;
        // The session also ends once the block is no longer a counted log. Mushroom stems are
        // checked on their own here.
        if (session.away > AWAY_TICKS || !(TreeBlocks.isLog(session.block.getType()) || session.block.getType() == Material.MUSHROOM_STEM)) {
            stop(player);
            return;
        }

        // Progress only advances while the player looks at the block.
        if (session.away == 0) {
            try {
                // The break speed adds up once per tick. Where the server does not support it, the
                // progress stays where it is.
                session.progress += session.block.getBreakSpeed(player);
            } catch (UnsupportedOperationException ignored) {
            }
        }
        // Bukkit boss bars reject progress outside 0 to 1, so the sum is clamped.
        float progress = (float) Math.max(0, Math.min(1, session.progress));

        if (session.bar != null) {
            session.bar.setProgress(progress);
        }
        if (session.actionBar) {
            Platform.get().sendActionBar(player, session.title + " " + bar(progress));
        }
        TaskManager.runLater(player, () -> tick(player, session), () -> sessions.remove(player.getUniqueId(), session), 1);
    }

    /**
     * The progress as a bar of twenty segments for the action bar.
     */
    static String bar(float progress) {
        int filled = Math.round(progress * 20);
        // Green for the filled segments, dark gray for the rest. Example: 0.5 gives 10 of each.
        return "§a" + "|".repeat(filled) + "§8" + "|".repeat(20 - filled);
    }

    public void stop(Player player) {
        Session session = sessions.remove(player.getUniqueId());
        if (session != null && session.bar != null) {
            session.bar.removeAll();
        }
        removeModifier(player);
    }

    public void stopAll() {
        // A copy, because stop removes entries from the map during the loop.
        for (UUID id : List.copyOf(sessions.keySet())) {
            Player player = instance.getServer().getPlayer(id);
            if (player != null) {
                stop(player);
            }
        }
        // Sessions of players who are not online are dropped here. Their modifier is removed by
        // onJoin.
        sessions.clear();
    }

    /**
     * Clears the temporary modifier by its key.
     */
    private static void removeModifier(Player player) {
        Attribute attribute = breakSpeed();
        AttributeInstance speed = attribute == null ? null : player.getAttribute(attribute);
        if (speed == null) {
            return;
        }
        // The copy, because removing a modifier inside the iteration would break iteration itself.
        for (AttributeModifier modifier : List.copyOf(speed.getModifiers())) {
            if (modifier.getKey().equals(key())) {
                speed.removeModifier(modifier);
            }
        }
    }

    public boolean isChopping(Player player) {
        return sessions.containsKey(player.getUniqueId());
    }

    /**
     * Mining abandoned by the player.
     */
    @EventHandler
    public void onAbort(BlockDamageAbortEvent e) {
        stop(e.getPlayer());
    }

    /**
     * MONITOR handlers also receive cancelled events, so the session ends even when the break was
     * cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onBreak(BlockBreakEvent e) {
        Session session = sessions.get(e.getPlayer().getUniqueId());
        // Only breaking the block of the session ends it. Other blocks broken in the meantime
        // leave it running.
        if (session != null && session.block.equals(e.getBlock())) {
            stop(e.getPlayer());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        stop(e.getPlayer());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // The modifier is keyed, so it can be removed even without a session in the map.
        removeModifier(e.getPlayer()); // A modifier left over from an earlier session.
    }

    private static final class Session {

        final Block block;

        final String title;

        @Nullable
        final BossBar bar;

        final boolean actionBar;

        double progress;

        int away;

        Session(Block block, String title, @Nullable BossBar bar, boolean actionBar) {
            this.block = block;
            this.title = title;
            this.bar = bar;
            this.actionBar = actionBar;
        }

    }

}
