// Stand-in for the Bukkit API's Player: an online player of the stand-in server whose output is recorded and printed.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachmentInfo;

import standin.WorldHost;

public class Player extends LivingEntity implements CommandSender, OfflinePlayer, InventoryHolder {

    private final String name;
    private final PlayerInventory inventory;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();
    private final List<String> chat = Collections.synchronizedList(new ArrayList<>());
    private final List<String> formatted = Collections.synchronizedList(new ArrayList<>());
    private final List<String> clicks = Collections.synchronizedList(new ArrayList<>());
    private final List<String> actionBars = Collections.synchronizedList(new ArrayList<>());
    private final List<String> titles = Collections.synchronizedList(new ArrayList<>());
    private final List<String> sounds = Collections.synchronizedList(new ArrayList<>());
    private final List<String> particles = Collections.synchronizedList(new ArrayList<>());
    private final List<BossBar> bossBars = Collections.synchronizedList(new ArrayList<>());
    private final Spigot spigot = new Spigot();
    private boolean online;
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking;
    private int foodLevel = 20;
    private int level;
    private float exp;
    private int totalExperience;
    private InventoryView openView;

    public Player(String name, Location location) {
        super(location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.inventory = new PlayerInventory(this);
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        if (this.online == online) {
            return;
        }
        this.online = online;
        World world = getWorld();
        if (online) {
            world.addEntity(this);
        } else {
            openView = null;
            world.removeEntity(this);
        }
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean isValid() {
        return online && !isDead();
    }

    @Override
    public boolean isDead() {
        return getHealth() <= 0;
    }

    /**
     * Empty here, so zero health neither removes nor kills the player, while on a Bukkit server
     * the player dies and gets a death screen.
     */
    @Override
    protected void die() {
    }

    /**
     * Only sneaking lowers the eyes here, while vanilla also uses 0.4 when swimming, gliding or
     * crawling.
     */
    @Override
    public double getEyeHeight() {
        return sneaking ? 1.27 : 1.62;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean value) {
        this.op = value;
    }

    @Override
    public synchronized boolean hasPermission(String permission) {
        Boolean value = permissions.get(permission.toLowerCase(Locale.ROOT));
        return value != null ? value : Bukkit.getServer().getPermissionDefault(permission, isOp());
    }

    public synchronized void setPermission(String permission, boolean value) {
        permissions.put(permission.toLowerCase(Locale.ROOT), value);
    }

    /**
     * Only permissions set through setPermission are listed here, while Bukkit also includes
     * defaults and child permissions.
     */
    public synchronized Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> infos = new HashSet<>();
        permissions.forEach((permission, value) -> infos.add(new PermissionAttachmentInfo(permission, value)));
        return infos;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(this, inventory);
        return openView;
    }

    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(this, inventory);
    }

    public void closeInventory() {
        openView = null;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneak) {
        this.sneaking = sneak;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    /**
     * Clamped to 0..20 here, while Bukkit stores the food level as given.
     */
    public void setFoodLevel(int value) {
        this.foodLevel = Math.max(0, Math.min(20, value));
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = Math.max(0, level);
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    public int getExpToLevel() {
        return level <= 15 ? 2 * level + 7 : level <= 30 ? 5 * level - 38 : 9 * level - 158;
    }

    /**
     * A negative amount here only lowers progress within the current level, stopping at 0, while
     * vanilla also takes whole levels away.
     */
    public void giveExp(int amount) {
        totalExperience = Math.max(0, totalExperience + amount);
        double points = exp * getExpToLevel() + amount;
        while (points >= getExpToLevel()) {
            points -= getExpToLevel();
            level++;
        }
        exp = (float) (Math.max(0, points) / getExpToLevel());
    }

    public boolean breakBlock(Block block) {
        return WorldHost.breakBlock(this, block);
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        sounds.add(String.format(Locale.ROOT, "%s at %.1f,%.1f,%.1f volume %.2f pitch %.2f",
                sound, location.getX(), location.getY(), location.getZ(), volume, pitch));
    }

    /**
     * The offsets are ignored here and kept in no record, while Bukkit spreads the particles by
     * them.
     */
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, T data) {
        particles.add(World.describeParticle(particle, location, count, data));
    }

    @Override
    public void sendMessage(String message) {
        formatted.add(message);
        chat(plain(LegacyComponentSerializer.legacySection().deserialize(message)), null);
    }

    @Override
    public void sendMessage(Component message) {
        formatted.add(LegacyComponentSerializer.legacySection().serialize(message));
        chat(plain(message), click(message));
    }

    @Override
    public void sendActionBar(Component message) {
        actionBar(plain(message));
    }

    @Override
    public void showTitle(Title title) {
        title(plain(title.title()), plain(title.subtitle()));
    }

    /**
     * The fade-in, stay and fade-out ticks are ignored here, while Bukkit uses them for the
     * title's timing.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        LegacyComponentSerializer legacy = LegacyComponentSerializer.legacySection();
        title(plain(legacy.deserialize(title == null ? "" : title)), plain(legacy.deserialize(subtitle == null ? "" : subtitle)));
    }

    public Spigot spigot() {
        return spigot;
    }

    private void chat(String text, String click) {
        chat.add(text);
        if (click != null) {
            clicks.add(click);
        }
        System.out.println("[" + name + "] chat: " + text + (click == null ? "" : "  (click: " + click + ")"));
    }

    private void actionBar(String text) {
        actionBars.add(text);
        System.out.println("[" + name + "] action bar: " + text);
    }

    private void title(String title, String subtitle) {
        titles.add(title + " / " + subtitle);
        System.out.println("[" + name + "] title: " + title + " / " + subtitle);
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    private static String click(Component component) {
        ClickEvent event = component.clickEvent();
        if (event != null) {
            return event.value();
        }
        for (Component child : component.children()) {
            String found = click(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String click(BaseComponent component) {
        if (component.getClickEvent() != null) {
            return component.getClickEvent().getValue();
        }
        if (component.getExtra() != null) {
            for (BaseComponent child : component.getExtra()) {
                String found = click(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public List<String> chat() {
        return List.copyOf(chat);
    }

    public List<String> formatted() {
        return List.copyOf(formatted);
    }

    public List<String> clicks() {
        return List.copyOf(clicks);
    }

    public List<String> actionBars() {
        return List.copyOf(actionBars);
    }

    public List<String> titles() {
        return List.copyOf(titles);
    }

    public List<String> sounds() {
        return List.copyOf(sounds);
    }

    public List<String> particles() {
        return List.copyOf(particles);
    }

    public List<BossBar> bossBars() {
        return bossBars;
    }

    public class Spigot {

        public void sendMessage(BaseComponent component) {
            sendMessage(new BaseComponent[]{component});
        }

        public void sendMessage(BaseComponent... components) {
            String clicked = null;
            for (BaseComponent component : components) {
                clicked = clicked != null ? clicked : click(component);
            }
            formatted.add(BaseComponent.toLegacyText(components));
            chat(BaseComponent.toPlainText(components), clicked);
        }

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            if (position == ChatMessageType.ACTION_BAR) {
                actionBar(BaseComponent.toPlainText(components));
            } else {
                sendMessage(components);
            }
        }
    }
}
