package com.Brisavel.WoodCutter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.bukkit.Bukkit;

class Updater {

    private String spigotPluginVersion;
    private final String localPluginVersion = WoodCutter.getInstance().getDescription().getVersion();
    private static final int ID = 58193;
    private static final String UPDATE_MSG = WoodCutter.getPrefix() + "§7A new update is available at: §bhttps://www.spigotmc.org/resources/" + ID + "/updates";
    private static final String ERR_MSG = WoodCutter.getPrefix() + "§cUpdate checker failed!";

    void checkForUpdate() {
        // Runs off the main server thread so the HTTP request cannot stall ticks.
        Bukkit.getScheduler().runTaskAsynchronously(WoodCutter.getInstance(), () -> {
            try {
                HttpsURLConnection connection = (HttpsURLConnection) new URL("https://api.spigotmc.org/legacy/update.php?resource=" + ID).openConnection();
                connection.setRequestMethod("GET");

                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // Only the response's first line counts as the version.
                spigotPluginVersion = br.readLine();
            } catch (IOException e) {
                Bukkit.getServer().getConsoleSender().sendMessage(ERR_MSG);
                return;
            }
            // Plain string equality: any difference, even a local build newer than Spigot's,
            // prints the update notice; an empty response leaves null and also prints it.
            if (localPluginVersion.equals(spigotPluginVersion)) return;
            Bukkit.getServer().getConsoleSender().sendMessage(UPDATE_MSG);
        });
    }

}
