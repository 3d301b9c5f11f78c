/*
 * Answers the woodcutter command: no arguments prints a help screen with the plugin version,
 * "reload" reloads the config for senders with woodcutter.admin, and any other argument list
 * re-dispatches the bare command so the sender gets the help screen.
 */
package com.Brisavel.WoodCutter;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class Command implements CommandExecutor {

    
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command cmd,
                             String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("woodcutter")) {

        	if (args.length == 0) {
        		sender.sendMessage(" ");
        		sender.sendMessage("§7----------=== §cWood§7Cutter §7===----------");
        		sender.sendMessage(" ");
        		sender.sendMessage("§7/§cWoodCutter §f| §7Main Command");
        		sender.sendMessage("§7/§cWoodCutter reload §f| §7Reloads the config");
        		sender.sendMessage(" ");
        		sender.sendMessage("§7-------------------------------------");
        		sender.sendMessage(" ");
        		sender.sendMessage("§7Version: " + WoodCutter.getInstance().getDescription().getVersion());
				sender.sendMessage("§7WoodCutter by §c§lMapleSmith");
			} else if (args.length == 1) {
				// The "reload" match ignores case, so "/woodcutter RELOAD" also reloads.
				if (args[0].equalsIgnoreCase("reload")) {
					// Without the permission, the reply text is read from the config at
					// Config.Paths.NOPERMS, after the plugin prefix.
					if (sender.hasPermission("woodcutter.admin")) {
						WoodCutter.reloadCfg();
						sender.sendMessage(WoodCutter.getPrefix() + "§aConfig has been reloaded!");
					} else
						sender.sendMessage(WoodCutter.getPrefix() + WoodCutter.getCfg().getString(Config.Paths.NOPERMS));
				} else
					WoodCutter.getInstance().getServer().dispatchCommand(sender, "woodcutter");
			} else
				WoodCutter.getInstance().getServer().dispatchCommand(sender, "woodcutter");
		}
        // Every path returns false, so Bukkit may also show the command's usage text from the
        // plugin description.
        return false;
    }
}
