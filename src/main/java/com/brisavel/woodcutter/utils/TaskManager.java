package com.brisavel.woodcutter.utils;

import com.brisavel.woodcutter.WoodCutter;
import com.brisavel.woodcutter.platform.Platform;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.jetbrains.annotations.NotNull;

/**
 * Schedules the plugin's tasks through the platform, with the plugin instance filled in.
 */
public final class TaskManager {

    /**
     * Only Folia has the regionized server class; it is looked up once.
     */
    private static final boolean FOLIA = classExists("io.papermc.paper.threadedregions.RegionizedServer");

    private TaskManager() {
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    public static boolean isFolia() {
        return FOLIA;
    }

    public static boolean owns(@NotNull Entity entity) {
        return Platform.get().owns(entity);
    }

    public static boolean owns(@NotNull Block block) {
        return Platform.get().owns(block.getLocation());
    }

    public static boolean owns(@NotNull Location location) {
        return Platform.get().owns(location);
    }

    public static void run(@NotNull Entity entity, @NotNull Runnable task) {
        Platform.get().run(WoodCutter.getInstance(), entity, task);
    }

    /**
     * Runs the task on the entity's thread after the delay, or the retired callback if the
     * entity is gone by then.
     */
    public static void runLater(@NotNull Entity entity, @NotNull Runnable task, @NotNull Runnable retired, long ticks) {
        Platform.get().runLater(WoodCutter.getInstance(), entity, task, retired, ticks);
    }

    /**
     * Runs the task at once when this thread owns the entity, else on the entity's scheduler.
     */
    public static void runNowOrLater(@NotNull Entity entity, @NotNull Runnable task) {
        if (owns(entity)) {
            task.run();
        } else {
            run(entity, task);
        }
    }

    public static void regionLater(@NotNull Location location, @NotNull Runnable task, long ticks) {
        Platform.get().runLater(WoodCutter.getInstance(), location, task, ticks);
    }

    public static void global(@NotNull Runnable task) {
        Platform.get().runGlobal(WoodCutter.getInstance(), task);
    }

    public static void asyncTimer(@NotNull Runnable task, long minutes) {
        Platform.get().asyncTimer(WoodCutter.getInstance(), task, minutes);
    }
}
