// Stand-in for the Bukkit API's TabExecutor: both executor and tab completer of a command.
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor {
}
