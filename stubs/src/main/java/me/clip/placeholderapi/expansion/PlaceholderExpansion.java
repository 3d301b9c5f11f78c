// Stand-in for PlaceholderAPI's PlaceholderExpansion: a provider of %identifier_params% placeholders.
package me.clip.placeholderapi.expansion;

import java.util.List;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    public List<String> getPlaceholders() {
        return List.of();
    }

    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    public boolean register() {
        return PlaceholderAPIPlugin.getInstance().getLocalExpansionManager().register(this);
    }
}
