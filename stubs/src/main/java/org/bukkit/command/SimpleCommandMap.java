// Stand-in for the Bukkit API's SimpleCommandMap: the registered commands by name, alias and plugin prefix.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SimpleCommandMap {
    private final Map<String, Command> knownCommands = new LinkedHashMap<>();

    public synchronized boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        String name = command.getName().toLowerCase(Locale.ROOT).trim();
        knownCommands.put(prefix + ":" + name, command);
        boolean registered = knownCommands.putIfAbsent(name, command) == null;
        for (String alias : command.getAliases()) {
            String label = alias.toLowerCase(Locale.ROOT).trim();
            knownCommands.putIfAbsent(prefix + ":" + label, command);
            knownCommands.putIfAbsent(label, command);
        }
        return registered;
    }

    public synchronized Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }

    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ");
        if (parts.length == 0 || parts[0].isEmpty()) {
            return false;
        }
        String label = parts[0].toLowerCase(Locale.ROOT);
        Command target = getCommand(label);
        if (target == null) {
            return false;
        }
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        target.execute(sender, label, args);
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        int space = line.indexOf(' ');
        // For a bare label this stub lists every plain label in map order; Bukkit also offers
        // prefixed labels, keeps only commands the sender has permission for, sorts
        // case-insensitively and adds "/" for players.
        if (space < 0) {
            List<String> labels = new ArrayList<>();
            synchronized (this) {
                for (Map.Entry<String, Command> entry : knownCommands.entrySet()) {
                    if (entry.getKey().startsWith(line.toLowerCase(Locale.ROOT)) && !entry.getKey().contains(":")) {
                        labels.add(entry.getKey());
                    }
                }
            }
            return labels;
        }
        String label = line.substring(0, space).toLowerCase(Locale.ROOT);
        Command target = getCommand(label);
        return target == null ? null : target.tabComplete(sender, label, line.substring(space + 1).split(" ", -1));
    }
}
