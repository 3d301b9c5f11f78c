// Stand-in for the Bukkit API's InvalidDescriptionException: a plugin.yml the server cannot use.
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(String message) {
        super(message);
    }
}
