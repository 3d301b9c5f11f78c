/*
 * Answers the /woodcutter command. With no arguments it prints a help panel that includes the
 * plugin version. "reload" reloads the configuration for senders holding woodcutter.admin and
 * shows the no-permission message to everyone else. "test" gets no reply, and any other input runs
 * the bare command again for the sender.
 */
package com.Brisavel.WoodCutter;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class MainCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The name is compared ignoring case; any other command that reaches this executor gets no
        // reply.
        if (cmd.getName().equalsIgnoreCase("woodcutter")){
            if (args.length == 0){
                sender.sendMessage(" ");
                sender.sendMessage("§7----------=== §cWood§7Cutter §7===----------");
                sender.sendMessage(" ");
                sender.sendMessage("§7/§cWoodCutter §f| §7Main MainCommand");
                sender.sendMessage("§7/§cWoodCutter reload §f| §7Reloads the config");
                sender.sendMessage(" ");
                sender.sendMessage("§7-------------------------------------");
                sender.sendMessage(" ");
                // The version shown is the one in the plugin's description file.
                sender.sendMessage("§7Version: " + WoodCutter.getMainClass().getInstance().getDescription().getVersion());
                sender.sendMessage("§7WoodCutter by §c§lExampleDev");
            } else{
                if (args.length == 1){
                    if (args[0].equalsIgnoreCase("reload")) {
                        if (sender.hasPermission("woodcutter.admin")) {
                            WoodCutter.getMainClass().reloadCfg();
                            sender.sendMessage(WoodCutter.getMainClass().getPrefix() + "§aConfig has been reloaded!");
                        } else {
                            // The refusal text comes from the noperms entry in config.yml, after
                            // the plugin prefix.
                            sender.sendMessage(WoodCutter.getMainClass().getPrefix() + WoodCutter.getMainClass().getCfg().getString(Config.Paths.NOPERMS));
                        }
                    } else{
                        // "test" is matched here and gets no output; any other single word re-runs
                        // /woodcutter with no arguments for the sender.
                        if (!args[0].equalsIgnoreCase("test"))
                            WoodCutter.getMainClass().getInstance().getServer().dispatchCommand(sender, "woodcutter");
                    }
                } else {
                    // Two or more arguments are handled the same way as an unknown single word.
                    WoodCutter.getMainClass().getInstance().getServer().dispatchCommand(sender, "woodcutter");
                }
            }
        }
        // Every input is answered above, so Bukkit sends no usage text from plugin.yml.
        return true;
    }


}
