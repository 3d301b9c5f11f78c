// Stand-in for the Bukkit API's BossBar: a bar with title and progress shown to players.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;

public class BossBar {

    private final List<Player> players = new ArrayList<>();
    private final Set<BarFlag> flags = EnumSet.noneOf(BarFlag.class);
    private String title;
    private BarColor color;
    private BarStyle style;
    private double progress = 1.0;
    private boolean visible = true;

    public BossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        this.title = title;
        this.color = color;
        this.style = style;
        this.flags.addAll(List.of(flags));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BarColor getColor() {
        return color;
    }

    public void setColor(BarColor color) {
        this.color = color;
    }

    public BarStyle getStyle() {
        return style;
    }

    public void setStyle(BarStyle style) {
        this.style = style;
    }

    public boolean hasFlag(BarFlag flag) {
        return flags.contains(flag);
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        this.progress = progress;
    }

    public synchronized void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
            player.bossBars().add(this);
        }
    }

    public synchronized void removePlayer(Player player) {
        if (players.remove(player)) {
            player.bossBars().remove(this);
        }
    }

    public synchronized void removeAll() {
        for (Player player : getPlayers()) {
            removePlayer(player);
        }
    }

    public synchronized List<Player> getPlayers() {
        return new ArrayList<>(players);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        String plain = PlainTextComponentSerializer.plainText().serialize(LegacyComponentSerializer.legacySection().deserialize(title));
        return String.format(Locale.ROOT, "%s %.0f%%", plain, progress * 100);
    }
}
