// Stand-in for the Bukkit API's BossBar: a bar with title and progress shown to players.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;

public class BossBar {

    private final List<Player> players = new ArrayList<>();
    /**
     * The title is fixed once the bar is built; Bukkit's BossBar can change it with setTitle.
     */
    private final String title;
    private double progress = 1.0;

    public BossBar(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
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

    @Override
    public String toString() {
        String plain = PlainTextComponentSerializer.plainText().serialize(LegacyComponentSerializer.legacySection().deserialize(title));
        return String.format(Locale.ROOT, "%s %.0f%%", plain, progress * 100);
    }
}
