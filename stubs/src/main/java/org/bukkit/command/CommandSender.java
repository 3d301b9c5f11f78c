// Stand-in for the Bukkit API's CommandSender: whoever runs a command (console or player); an Adventure audience as on Paper.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Server;

public interface CommandSender extends Audience {
    void sendMessage(String message);

    default void sendMessage(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    String getName();

    boolean hasPermission(String name);

    boolean isOp();

    default Server getServer() {
        return org.bukkit.Bukkit.getServer();
    }

    Spigot spigot();

    class Spigot {
        private final CommandSender sender;

        public Spigot(CommandSender sender) {
            this.sender = sender;
        }

        public void sendMessage(BaseComponent component) {
            sendMessage(new BaseComponent[]{component});
        }

        public void sendMessage(BaseComponent... components) {
            sender.sendMessage(BaseComponent.toLegacyText(components));
        }
    }
}
