package com.brisavel.woodcutter;

import com.brisavel.woodcutter.enchantments.WoodCutterEnchantment;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.WorldHost;

/**
 * Starts the stand-in server with PlaceholderAPI, WorldGuard and the plugin from the class path,
 * as a server starts it: plugin.yml, onLoad, onEnable; stops it after each test.
 */
public abstract class ServerTest {
    @TempDir
    protected Path root;
    protected Server server;
    protected WoodCutter plugin;
    protected World world;
    private static final PrintStream STDOUT = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeEach
    void startServer() throws Exception {
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] bytes, int offset, int length) {
                STDOUT.write(bytes, offset, length);
                synchronized (printed) {
                    printed.write(bytes, offset, length);
                }
            }
        }, true, StandardCharsets.UTF_8));
        server = new Server(root.toFile());
        world = server.getWorlds().getFirst();
        server.getPluginManager().addStandIn(new PlaceholderAPIPlugin(), "PlaceholderAPI");
        server.getPluginManager().addStandIn(new WorldGuardPlugin(), "WorldGuard");
        beforeStart();
        plugin = (WoodCutter) server.getPluginManager().loadPlugin(getClass().getClassLoader());
        server.enablePlugins();
    }

    /** Runs before the plugin loads: saved files, other stand-ins. */
    protected void beforeStart() throws Exception {
    }

    @AfterEach
    void stopServer() {
        server.shutdown();
        System.setOut(STDOUT);
    }

    /** Everything printed since the test started, the plugin's log lines included. */
    protected String printed() {
        synchronized (printed) {
            return printed.toString(StandardCharsets.UTF_8);
        }
    }

    protected File dataFile(String name) {
        return new File(root.toFile(), "plugins/WoodCutter/" + name);
    }

    /** Writes a file into the plugin's data folder, as a server admin would before a start. */
    protected void saved(String name, String text) throws IOException {
        Files.createDirectories(dataFile(name).toPath().getParent());
        Files.writeString(dataFile(name).toPath(), text);
    }

    /** Saves levels.yml with the player Veteran at a high skill level, for the perks. */
    protected void savedVeteran() throws IOException {
        UUID veteran = UUID.nameUUIDFromBytes("OfflinePlayer:Veteran".getBytes());
        saved("levels.yml", "players:\n  " + veteran + ":\n    name: Veteran\n    xp: 100000\n    trees: 50\n");
    }

    /** Changes settings the way the menu does: written to config.yml and reloaded. */
    protected void settings(Map<String, Object> changes) throws IOException {
        plugin.getConfigData().set(changes);
    }

    protected Player join(String name) {
        return server.join(name);
    }

    /** A player holding an axe with the enchantment at the level. */
    protected Player woodcutter(String name, int level) {
        Player player = join(name);
        ItemStack axe = new ItemStack(Material.DIAMOND_AXE);
        WoodCutterEnchantment.apply(axe, level);
        player.getInventory().setItemInMainHand(axe);
        return player;
    }

    /** An oak tree on dirt: a trunk of the height from y 64 up with a crown of leaves. */
    protected Block tree(int x, int z, int height) {
        WorldHost.tree(world, x, 64, z, "oak", height);
        return world.getBlockAt(x, 64, z);
    }

    protected int count(Material type, int x, int z) {
        int found = 0;
        for (int y = 60; y < 90; y++) {
            if (world.getBlockAt(x, y, z).getType() == type) found++;
        }
        return found;
    }

    protected static int held(Player player, Material type) {
        return Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull)
                .filter(item -> item.getType() == type).mapToInt(ItemStack::getAmount).sum();
    }

    /** Items of the type lying on the ground. */
    protected int dropped(Material type) {
        return world.getEntitiesByClass(Item.class).stream().map(Item::getItemStack)
                .filter(item -> item.getType() == type).mapToInt(ItemStack::getAmount).sum();
    }

    /** The WoodCutter level stored on an item (0 for none), read without clamping. */
    protected int storedLevel(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return 0;
        Integer level = item.getItemMeta().getPersistentDataContainer()
                .get(new org.bukkit.NamespacedKey(plugin, "woodcutter"), org.bukkit.persistence.PersistentDataType.INTEGER);
        return level == null ? 0 : level;
    }

    protected String console(String command) {
        int before = ((standin.Console) server.getConsoleSender()).messages().size();
        server.dispatchCommand(server.getConsoleSender(), command);
        var messages = ((standin.Console) server.getConsoleSender()).messages();
        return String.join("\n", messages.subList(before, messages.size()));
    }
}
