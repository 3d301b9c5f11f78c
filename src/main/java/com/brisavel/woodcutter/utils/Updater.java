package com.brisavel.woodcutter.utils;

import com.brisavel.woodcutter.WoodCutter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Checks whether a newer version is published and tells the console and joining players.
 */
public class Updater implements Listener {

    /** System property naming another update address, e.g. a local one for tests. */
    public static final String PROPERTY = "woodcutter.update-url";
    private static final int ID = 58193;
    private static final String URL = "https://api.spigotmc.org/legacy/update.php?resource=" + ID;

    private final WoodCutter instance;
    /** The published version when it differs from this one, else null. */
    private volatile String available;

    public Updater(WoodCutter instance) {
        this.instance = instance;
        check();
    }

    /**
     * Runs off the main thread so the HTTP request cannot stall ticks. The common pool is used
     * instead of the Bukkit scheduler, which Folia doesn't have.
     */
    public CompletableFuture<Void> check() {
        final String localPluginVersion = instance.getDescription().getVersion();
        return CompletableFuture.runAsync(() -> {
            final String spigotPluginVersion;
            try {
                URLConnection connection = URI.create(System.getProperty(PROPERTY, URL)).toURL().openConnection();
                try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    // Only the response's first line counts as the version.
                    spigotPluginVersion = br.readLine();
                }
            } catch (IOException | IllegalArgumentException e) {
                Debug.warn("Update checker failed: " + e);
                return;
            }
            // Plain string equality: any difference, even a local build newer than the published
            // one, counts as an update; an empty response leaves null and also counts.
            if (localPluginVersion.equals(spigotPluginVersion)) {
                available = null;
                return;
            }
            available = String.valueOf(spigotPluginVersion);
            Message.UPDATE_AVAILABLE.send(Bukkit.getConsoleSender(), "%version%", available);
        });
    }

    /**
     * Sends the message on every join to every player while an update is reported. There is no
     * permission check.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        final String version = available;
        if (version != null) {
            Message.UPDATE_AVAILABLE.send(e.getPlayer(), "%version%", version);
        }
    }

}
