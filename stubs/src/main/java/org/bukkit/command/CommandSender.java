// Stand-in for the Bukkit API's CommandSender: whoever runs a command (console or player); an Adventure audience as on Paper.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    void sendMessage(String message);

    boolean hasPermission(String name);
}
