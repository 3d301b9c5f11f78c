/*
 * Spigot fallback that sends clickable and action-bar messages as BungeeCord chat components and
 * keeps item, title and inventory text as legacy § strings. Every entity, location and global task
 * runs on the single Bukkit main-thread scheduler. Entity tasks check again whether the entity
 * still exists when they fire and may call a retired callback instead. Because one thread owns
 * everything, the ownership checks only test for the main thread.
 */
package com.brisavel.woodcutter.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SpigotPlatform extends Platform {

    /**
     * Prefixed to item names and lore to clear the client's default styling, so "Axe" is stored as
     * "§rAxe".
     */
    private static final String RESET = ChatColor.RESET.toString();

    @Override
    public @NotNull String name() {
        return "spigot";
    }

    @Override
    public void log(@NotNull Plugin plugin, @NotNull String level, @NotNull String text) {
        // "debug" maps to FINE, which is below the logger's usual INFO threshold, so debug lines
        // normally stay hidden.
        final Level logLevel = switch (level) {
            case "debug" -> Level.FINE;
            case "warn" -> Level.WARNING;
            default -> Level.INFO;
        };
        // The logger receives plain text, so color codes are stripped rather than printed raw.
        plugin.getLogger().log(logLevel, ChatColor.stripColor(text));
    }

    @Override
    public void sendCommand(@NotNull CommandSender receiver, @NotNull String text, @NotNull String command, boolean run) {
        // Only players get the clickable, hoverable component; the console and other senders get
        // the raw text without click or hover.
        if (receiver instanceof Player player) {
            final BaseComponent line = TextComponent.fromLegacy(text);
            line.setClickEvent(new ClickEvent(run ? ClickEvent.Action.RUN_COMMAND : ClickEvent.Action.SUGGEST_COMMAND, command));
            line.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(ChatColor.GRAY + command)));
            player.spigot().sendMessage(line);
        } else {
            receiver.sendMessage(text);
        }
    }

    @Override
    public void sendActionBar(@NotNull Player player, @NotNull String text) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacy(text));
    }

    @Override
    public void showTitle(@NotNull Player player, @NotNull String title, @NotNull String subtitle,
                          int fadeIn, int stay, int fadeOut) {
        // Tick values are passed through unchanged because this API already takes ticks.
        player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
    }

    @Override
    public void setDisplayName(@NotNull ItemMeta meta, @NotNull String name) {
        meta.setDisplayName(RESET + name);
    }

    @Override
    public void setLore(@NotNull ItemMeta meta, @NotNull List<String> lore) {
        meta.setLore(lore.stream().map(line -> RESET + line).toList());
    }

    @Override
    public boolean hasLoreLine(@NotNull ItemMeta meta, @NotNull Predicate<String> matcher) {
        final List<String> lore = meta.getLore();
        // Matching runs on color-stripped text, so the RESET and GRAY prefixes added here never
        // affect predicates.
        return lore != null && lore.stream().anyMatch(text -> matcher.test(ChatColor.stripColor(text)));
    }

    @Override
    public void replaceLoreLines(@NotNull ItemMeta meta, @NotNull Predicate<String> remove, @Nullable String add) {
        // A copy is edited and written back once; a missing lore list starts empty.
        final List<String> lore = meta.getLore() == null ? new ArrayList<>() : new ArrayList<>(meta.getLore());
        lore.removeIf(text -> remove.test(ChatColor.stripColor(text)));
        if (add != null) {
            // The gray prefix is the only styling on the added line, and stripColor removes it
            // again when lines are matched later.
            lore.add(ChatColor.GRAY + add);
        }
        // An empty list is stored as null, so the item ends up with no lore.
        meta.setLore(lore.isEmpty() ? null : lore);
    }

    @Override
    public @NotNull Inventory createInventory(@NotNull InventoryHolder holder, int size, @NotNull String title) {
        // The legacy title string is used directly, so its § codes are rendered as they are.
        return Bukkit.createInventory(holder, size, title);
    }

    @Override
    public void run(@NotNull Plugin plugin, @NotNull Entity entity, @NotNull Runnable task) {
        // Re-validates the entity when the task actually runs; the task is skipped for invalid entities
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (isValid(entity)) {
                task.run();
            }
        });
    }

    @Override
    public void runLater(@NotNull Plugin plugin, @NotNull Entity entity, @NotNull Runnable task,
                         @NotNull Runnable retired, long delayTicks) {
        // Validity is checked when the task fires, not when it is scheduled, so exactly one of
        // task or retired runs; a 0 delay is raised to 1 tick.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (isValid(entity)) {
                task.run();
            } else {
                retired.run();
            }
        }, Math.max(1L, delayTicks));
    }

    private static boolean isValid(Entity entity) {
        // Players count as valid while online; every other entity uses isValid.
        return entity instanceof Player player ? player.isOnline() : entity.isValid();
    }

    @Override
    public void runLater(@NotNull Plugin plugin, @NotNull Location location, @NotNull Runnable task, long delayTicks) {
        // The location is ignored because all tasks share the main thread.
        Bukkit.getScheduler().runTaskLater(plugin, task, Math.max(1L, delayTicks));
    }

    @Override
    public void runGlobal(@NotNull Plugin plugin, @NotNull Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }

    @Override
    public void asyncTimer(@NotNull Plugin plugin, @NotNull Runnable task, long periodMinutes) {
        // Converts minutes to ticks at a nominal 20 ticks per second, so 5 minutes is 6000 ticks;
        // under lag the real interval stretches.
        final long ticks = periodMinutes * 60L * 20L;
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, task, ticks, ticks);
    }

    @Override
    public boolean owns(@NotNull Entity entity) {
        // The entity is not consulted; any caller on the main thread owns everything.
        return Bukkit.isPrimaryThread();
    }

    @Override
    public boolean owns(@NotNull Location location) {
        return Bukkit.isPrimaryThread();
    }

}
