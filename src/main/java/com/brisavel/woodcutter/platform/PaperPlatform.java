/*
 * Turns section-colored strings into Adventure components through one shared serializer and uses
 * them for logging, chat, titles, item text and inventory titles. Item and inventory text is
 * forced non-italic, and lore is read back as plain text so callers' predicates never see color
 * codes. Scheduling goes through Paper's entity, region, global and async schedulers, and
 * ownership checks ask the server which region thread is current.
 */
package com.brisavel.woodcutter.platform;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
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

/**
 * Paper-only platform implementation: Adventure components, region schedulers
 * and component inventory titles. Loaded reflectively by {@link Platform#get()}, so the
 * Paper-only classes are never referenced from code that runs on plain Spigot.
 */
public final class PaperPlatform extends Platform {

    /**
     * Parses '§' codes, including hex colors in the repeated-character form (§x followed by six
     * §-prefixed digits); every string-to-component conversion in this class goes through it.
     */
    private static final LegacyComponentSerializer SECTION = LegacyComponentSerializer.builder()
            .character('§').hexColors().useUnusualXRepeatedCharacterHexFormat().build();

    /**
     * Adds no decoration, so chat, log, action bar and title text keep their default styling.
     */
    private static Component component(String text) {
        return SECTION.deserialize(text);
    }

    /** Upright (non-italic) text for item names, lore and inventory titles. */
    private static Component upright(String text) {
        // Italic is set to false explicitly rather than left unset, because clients render item
        // names and lore italic when no value is given.
        return component(text).decoration(TextDecoration.ITALIC, false);
    }

    /**
     * Drops all styling and keeps only the text, so "§7Owner" compares as "Owner" in the lore
     * predicates.
     */
    private static String plain(Component line) {
        return PlainTextComponentSerializer.plainText().serialize(line);
    }

    @Override
    public @NotNull String name() {
        return "paper";
    }

    @Override
    public void log(@NotNull Plugin plugin, @NotNull String level, @NotNull String text) {
        // Any level other than "debug" or "warn", including "info" or a misspelling, is logged at
        // info.
        switch (level) {
            case "debug" -> plugin.getComponentLogger().debug(component(text));
            case "warn" -> plugin.getComponentLogger().warn(component(text));
            default -> plugin.getComponentLogger().info(component(text));
        }
    }

    @Override
    public void sendCommand(@NotNull CommandSender receiver, @NotNull String text, @NotNull String command, boolean run) {
        // The hover shows the raw command in gray so the player can see what a click will run or
        // insert.
        receiver.sendMessage(component(text)
                .clickEvent(run ? ClickEvent.runCommand(command) : ClickEvent.suggestCommand(command))
                .hoverEvent(HoverEvent.showText(Component.text(command, NamedTextColor.GRAY))));
    }

    @Override
    public void sendActionBar(@NotNull Player player, @NotNull String text) {
        player.sendActionBar(component(text));
    }

    /**
     * Ticks become milliseconds, so 10, 70 and 20 ticks give 500 ms, 3.5 s and 1 s; multiplying by
     * 50L widens to long before the product is formed.
     */
    @Override
    public void showTitle(@NotNull Player player, @NotNull String title, @NotNull String subtitle,
                          int fadeIn, int stay, int fadeOut) {
        // Durations are specified in ticks, mapped to Adventure's clock (50ms per tick)
        player.showTitle(Title.title(component(title), component(subtitle), Title.Times.times(
                Duration.ofMillis(fadeIn * 50L),
                Duration.ofMillis(stay * 50L),
                Duration.ofMillis(fadeOut * 50L))));
    }

    @Override
    public void setDisplayName(@NotNull ItemMeta meta, @NotNull String name) {
        meta.displayName(upright(name));
    }

    @Override
    public void setLore(@NotNull ItemMeta meta, @NotNull List<String> lore) {
        // Each line is deserialized and made upright on its own, so a style in one line does not
        // carry into the next.
        meta.lore(lore.stream().map(PaperPlatform::upright).toList());
    }

    @Override
    public boolean hasLoreLine(@NotNull ItemMeta meta, @NotNull Predicate<String> matcher) {
        final List<Component> lore = meta.lore();
        // An item without lore yields false and the predicate is never called.
        return lore != null && lore.stream().anyMatch(text -> matcher.test(plain(text)));
    }

    @Override
    public void replaceLoreLines(@NotNull ItemMeta meta, @NotNull Predicate<String> remove, @Nullable String add) {
        // Edits go into a fresh list that only reaches the item through the single meta.lore call
        // at the end.
        final List<Component> lore = meta.lore() == null ? new ArrayList<>() : new ArrayList<>(meta.lore());
        lore.removeIf(text -> remove.test(plain(text)));
        if (add != null) {
            // The appended text is not parsed for § codes, unlike setLore; it is always plain
            // gray, non-italic text.
            lore.add(Component.text(add, NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
        }
        // An empty result is stored as null, so removing every line leaves the item with no lore
        // at all.
        meta.lore(lore.isEmpty() ? null : lore);
    }

    @Override
    public @NotNull Inventory createInventory(@NotNull InventoryHolder holder, int size, @NotNull String title) {
        return Bukkit.createInventory(holder, size, upright(title));
    }

    @Override
    public void run(@NotNull Plugin plugin, @NotNull Entity entity, @NotNull Runnable task) {
        // No retired callback: the task is simply dropped if the entity is gone
        entity.getScheduler().run(plugin, scheduled -> task.run(), null);
    }

    @Override
    public void runLater(@NotNull Plugin plugin, @NotNull Entity entity, @NotNull Runnable task,
                         @NotNull Runnable retired, long delayTicks) {
        // A 0-tick delay is rejected by the entity scheduler; run at the next tick instead
        entity.getScheduler().runDelayed(plugin, scheduled -> task.run(), retired, Math.max(1L, delayTicks));
    }

    /**
     * Runs on whichever thread owns the location's region; as with the entity variant, a delay of
     * 0 becomes 1.
     */
    @Override
    public void runLater(@NotNull Plugin plugin, @NotNull Location location, @NotNull Runnable task, long delayTicks) {
        Bukkit.getRegionScheduler().runDelayed(plugin, location, scheduled -> task.run(), Math.max(1L, delayTicks));
    }

    @Override
    public void runGlobal(@NotNull Plugin plugin, @NotNull Runnable task) {
        // The task takes no delay and runs on the global region, not on any entity or location
        // thread.
        Bukkit.getGlobalRegionScheduler().execute(plugin, task);
    }

    @Override
    public void asyncTimer(@NotNull Plugin plugin, @NotNull Runnable task, long periodMinutes) {
        // The period is wall-clock minutes, independent of tick rate, and also serves as the first
        // delay, so 5 waits five minutes before the first run.
        Bukkit.getAsyncScheduler().runAtFixedRate(plugin, scheduled -> task.run(),
                periodMinutes, periodMinutes, TimeUnit.MINUTES);
    }

    @Override
    public boolean owns(@NotNull Entity entity) {
        // True only when the current thread ticks the region the entity is in.
        return Bukkit.isOwnedByCurrentRegion(entity);
    }

    @Override
    public boolean owns(@NotNull Location location) {
        return Bukkit.isOwnedByCurrentRegion(location);
    }

}
