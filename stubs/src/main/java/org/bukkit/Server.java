// Stand-in for the Bukkit API's Server: the in-memory server (plugins, commands, players, worlds, ticks).
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import standin.Console;
import standin.Loggers;
import standin.Scheduler;

/**
 * An in-memory server bound to the thread that builds it, where Paper's region, global and async
 * schedulers all share one Scheduler. Extra methods that Bukkit's Server interface does not have
 * let a caller tick time, join and quit players and enable plugins.
 */
public class Server {
    private final File root;
    private final Thread mainThread;
    private final Logger logger = Loggers.create("Server");
    private final Scheduler scheduler;
    private final RegionScheduler regionScheduler;
    private final GlobalRegionScheduler globalRegionScheduler;
    private final AsyncScheduler asyncScheduler;
    private final PluginManager pluginManager;
    private final ServicesManager servicesManager = new ServicesManager();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final Console console = new Console();
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Player> online = new CopyOnWriteArrayList<>();

    public Server(File root) {
        this.root = root.getAbsoluteFile();
        this.mainThread = Thread.currentThread();
        Bukkit.setServer(this);
        this.scheduler = new Scheduler(mainThread);
        this.regionScheduler = new RegionScheduler(scheduler);
        this.globalRegionScheduler = new GlobalRegionScheduler(scheduler);
        this.asyncScheduler = new AsyncScheduler(scheduler);
        this.pluginManager = new PluginManager(this);
        worlds.add(new World("world"));
        turnOffMetrics();
    }

    /**
     * Forces enabled: false into plugins/bStats/config.yml, a file a real server does not touch on
     * start.
     */
    private void turnOffMetrics() {
        File file = new File(getPluginsFolder(), "bStats/config.yml");
        try {
            List<String> lines = file.exists() ? new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) : new ArrayList<>();
            lines.removeIf(line -> line.startsWith("enabled:"));
            lines.add("enabled: false");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot turn bStats off in " + file, ex);
        }
    }

    public String getName() {
        return "StandIn";
    }

    public String getVersion() {
        return "StandIn-1.0 (MC: 1.21.8)";
    }

    /**
     * Fixed at true, unlike Bukkit, which reports the server's online-mode setting.
     */
    public boolean getOnlineMode() {
        return true;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getPluginsFolder() {
        return new File(root, "plugins");
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public RegionScheduler getRegionScheduler() {
        return regionScheduler;
    }

    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return globalRegionScheduler;
    }

    public AsyncScheduler getAsyncScheduler() {
        return asyncScheduler;
    }

    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    /**
     * Paper checks which region owns the entity or location; this stub only asks whether the
     * caller is on the main thread.
     */
    public boolean isOwnedByCurrentRegion(Entity entity) {
        return isPrimaryThread();
    }

    public boolean isOwnedByCurrentRegion(Location location) {
        return isPrimaryThread();
    }

    public List<World> getWorlds() {
        return List.copyOf(worlds);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online);
    }

    public Player getPlayerExact(String name) {
        for (Player player : online) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public Player getPlayer(UUID id) {
        for (Player player : online) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand plugin ? plugin : null;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        try {
            if (commandMap.dispatch(sender, commandLine)) {
                return true;
            }
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Command exception: /" + commandLine, ex);
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            return false;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        return commandMap.tabComplete(sender, commandLine);
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
        }
        return new standin.SimpleInventory(owner, InventoryType.CHEST, size, title);
    }

    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return createInventory(owner, size, LegacyComponentSerializer.legacySection().serialize(title));
    }

    /**
     * Color and style are ignored, unlike Bukkit, which keeps them on the bar.
     */
    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        return new BossBar(title);
    }

    /**
     * Each round enables the first waiting plugin whose depend and softdepend names are no longer
     * waiting. If every plugin still waits on another, as in a cycle, it enables the first waiting
     * one.
     */
    public void enablePlugins() {
        List<Plugin> waiting = new ArrayList<>(List.of(pluginManager.getPlugins()));
        while (!waiting.isEmpty()) {
            Plugin next = waiting.get(0);
            for (Plugin plugin : waiting) {
                List<String> needs = new ArrayList<>(plugin.getDescription().getDepend());
                needs.addAll(plugin.getDescription().getSoftDepend());
                if (waiting.stream().noneMatch(other -> needs.contains(other.getName()))) {
                    next = plugin;
                    break;
                }
            }
            waiting.remove(next);
            pluginManager.enablePlugin(next);
        }
    }

    public void shutdown() {
        pluginManager.disablePlugins();
        scheduler.shutdown();
    }

    public void tick() {
        scheduler.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    /**
     * Players are kept by lower-cased name, so rejoining gives back the same Player, which first
     * spawns at 0.5, 64, 0.5 in the first world.
     */
    public Player join(String name) {
        Player player;
        synchronized (players) {
            player = players.computeIfAbsent(name.toLowerCase(Locale.ROOT),
                    key -> new Player(name, new Location(worlds.get(0), 0.5, 64, 0.5)));
        }
        if (player.isOnline()) {
            throw new IllegalStateException(player.getName() + " is online already");
        }
        player.setOnline(true);
        online.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        if (!online.contains(player)) {
            throw new IllegalStateException(player.getName() + " is not online");
        }
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
        online.remove(player);
    }

    public boolean getPermissionDefault(String permission, boolean op) {
        String name = permission.toLowerCase(Locale.ROOT);
        Map<String, Boolean> granted = new HashMap<>();
        for (Permission declared : pluginManager.getDefaultPermissions(op)) {
            granted.put(declared.getName().toLowerCase(Locale.ROOT), true);
            addChildren(declared.getChildren(), false, granted);
        }
        if (granted.containsKey(name)) {
            return granted.get(name);
        }
        Permission declared = pluginManager.getPermission(name);
        return declared == null ? op : declared.getDefault().getValue(op);
    }

    private void addChildren(Map<String, Boolean> children, boolean invert, Map<String, Boolean> granted) {
        for (Map.Entry<String, Boolean> child : children.entrySet()) {
            String name = child.getKey().toLowerCase(Locale.ROOT);
            boolean value = child.getValue() ^ invert;
            if (granted.put(name, value) == null) {
                Permission declared = pluginManager.getPermission(name);
                if (declared != null) {
                    addChildren(declared.getChildren(), !value, granted);
                }
            }
        }
    }
}
