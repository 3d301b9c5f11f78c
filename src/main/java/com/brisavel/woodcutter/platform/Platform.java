package com.brisavel.woodcutter.platform;

import java.util.List;
import java.util.function.Predicate;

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
 * Abstraction over the server implementation (Spigot vs Paper/Folia). Detected once on
 * first use; everything downstream works against this contract instead of branching on the
 * implementation at individual call sites. Also manually selectable through the
 * {@code woodcutter.platform} system property ({@code spigot} or {@code paper}).
 */
public abstract class Platform {

    /** System property overriding platform detection; value {@code "spigot"} or {@code "paper"}. */
    public static final String PROPERTY = "woodcutter.platform";

    /**
     * Guarded by the lock on get(); assigned once and never reset.
     */
    private static Platform platform;

    /**
     * Returns the platform for this server. Resolved once on first use.
     *
     * @return the active platform
     */
    public static synchronized @NotNull Platform get() {
        // Creation happens under the class lock, so concurrent first callers all get the same
        // instance.
        if (platform == null) {
            platform = create();
        }
        return platform;
    }

    /**
     * Loads the requested platform implementation, honouring {@link #PROPERTY} and
     * falling back to Spigot when Paper is unavailable.
     *
     * @return the platform implementation
     */
    private static @NotNull Platform create() {
        // When the property is absent, neither name matches and selection falls through to
        // detection.
        final String forced = System.getProperty(PROPERTY, "");
        // A forced "spigot" wins even on Paper. Matching ignores case.
        if (forced.equalsIgnoreCase("spigot")) {
            return new SpigotPlatform();
        }
        // Forcing "paper" still goes through the reflective load, so it silently ends up on Spigot
        // if the Paper classes don't resolve.
        if (forced.equalsIgnoreCase("paper") || isPaper()) {
            try {
                // Loading by name keeps this class from linking PaperPlatform's Adventure and
                // region-scheduler imports. LinkageError covers NoClassDefFoundError thrown while
                // those imports resolve.
                return (Platform) Class.forName("com.brisavel.woodcutter.platform.PaperPlatform")
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Paper-only classes didn't resolve; fall back to Spigot
            }
        }
        // Reached for any unrecognised property value when detection finds no Paper API.
        return new SpigotPlatform();
    }

    /**
     * Both checks must pass: the region scheduler API must exist and Player must implement
     * Adventure's Audience. If either class is missing, the result is false.
     */
    static boolean isPaper() {
        try {
            // Existence check only; the loaded class is not used.
            Class.forName("io.papermc.paper.threadedregions.scheduler.RegionScheduler");
            // This can also throw ClassNotFoundException, which is handled by the same catch.
            return Class.forName("net.kyori.adventure.audience.Audience").isAssignableFrom(Player.class);
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    /**
     * @return the implementation name, e.g. {@code "spigot"}, {@code "paper"}
     */
    public abstract @NotNull String name();

    /**
     * Logs a colored message.
     *
     * @param plugin the plugin
     * @param level  {@code "info"}, {@code "warn"} or {@code "debug"}
     * @param text   the section-colored message
     */
    public abstract void log(@NotNull Plugin plugin, @NotNull String level, @NotNull String text);

    /**
     * Sends a message that runs or suggests a command when clicked.
     *
     * @param receiver the receiver
     * @param text     the section-colored message
     * @param command  the command to run or suggest
     * @param run      whether the command is run directly ({@code true}) or suggested ({@code false})
     */
    public abstract void sendCommand(@NotNull CommandSender receiver, @NotNull String text,
                                     @NotNull String command, boolean run);

    /**
     * Shows a message in the action bar.
     *
     * @param player the player
     * @param text   the section-colored message
     */
    public abstract void sendActionBar(@NotNull Player player, @NotNull String text);

    /**
     * Shows a title screen to a player.
     *
     * @param player   the player
     * @param title    the section-colored title
     * @param subtitle the section-colored subtitle
     * @param fadeIn   fade-in in ticks
     * @param stay     stay time in ticks
     * @param fadeOut  fade-out in ticks
     */
    public abstract void showTitle(@NotNull Player player, @NotNull String title, @NotNull String subtitle,
                                   int fadeIn, int stay, int fadeOut);

    /**
     * Sets a section-colored, non-italic display name.
     *
     * @param meta the item meta
     * @param name the section-colored name
     */
    public abstract void setDisplayName(@NotNull ItemMeta meta, @NotNull String name);

    /**
     * Sets the section-colored, non-italic lore.
     *
     * @param meta the item meta
     * @param lore the section-colored lines
     */
    public abstract void setLore(@NotNull ItemMeta meta, @NotNull List<String> lore);

    /**
     * Checks whether a lore line matches (evaluated on color-stripped text).
     *
     * @param meta the item meta
     * @param matcher the matcher, tested against the plain text
     * @return whether any lore line matches
     */
    public abstract boolean hasLoreLine(@NotNull ItemMeta meta, @NotNull Predicate<String> matcher);

    /**
     * Removes matching lore lines and, if given, appends a gray line.
     *
     * @param meta   the item meta
     * @param remove matcher for the lines to remove, tested against the plain text
     * @param add    the plain text to append, or {@code null} to only remove
     */
    public abstract void replaceLoreLines(@NotNull ItemMeta meta, @NotNull Predicate<String> remove,
                                          @Nullable String add);

    /**
     * Creates an inventory with a section-colored title.
     *
     * @param holder the inventory holder
     * @param size   the inventory size
     * @param title  the section-colored title
     * @return the created inventory
     */
    public abstract @NotNull Inventory createInventory(@NotNull InventoryHolder holder, int size,
                                                       @NotNull String title);

    // Scheduling, routed through the entity/region schedulers where available.
    // Entity tasks don't run once the entity is gone; runLater runs the retired callback instead.

    /**
     * Runs a task on the entity's thread.
     *
     * @param plugin the plugin
     * @param entity the entity
     * @param task   the task
     */
    public abstract void run(@NotNull Plugin plugin, @NotNull Entity entity, @NotNull Runnable task);

    /**
     * Runs a task on the entity's thread after a delay.
     *
     * @param plugin     the plugin
     * @param entity     the entity
     * @param task       the task
     * @param retired    run instead of the task if the entity is gone
     * @param delayTicks the delay in ticks
     */
    public abstract void runLater(@NotNull Plugin plugin, @NotNull Entity entity, @NotNull Runnable task,
                                  @NotNull Runnable retired, long delayTicks);

    /**
     * Runs a task on the region owning the location after a delay.
     *
     * @param plugin     the plugin
     * @param location   the location
     * @param task       the task
     * @param delayTicks the delay in ticks
     */
    public abstract void runLater(@NotNull Plugin plugin, @NotNull Location location, @NotNull Runnable task,
                                  long delayTicks);

    /**
     * Runs a global (non region-owned) task.
     *
     * @param plugin the plugin
     * @param task   the task
     */
    public abstract void runGlobal(@NotNull Plugin plugin, @NotNull Runnable task);

    /**
     * Runs an asynchronous repeating task.
     *
     * @param plugin        the plugin
     * @param task          the task
     * @param periodMinutes the period in minutes, also used as the initial delay
     */
    public abstract void asyncTimer(@NotNull Plugin plugin, @NotNull Runnable task, long periodMinutes);

    // Ownership checks for paths that may run on the wrong thread

    /**
     * @param entity the entity
     * @return whether the current thread owns the entity
     */
    public abstract boolean owns(@NotNull Entity entity);

    /**
     * @param location the location
     * @return whether the current thread owns the location's region
     */
    public abstract boolean owns(@NotNull Location location);

}
