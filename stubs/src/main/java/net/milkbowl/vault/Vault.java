// Stand-in for the Vault plugin: the plugin named "Vault"; it provides an in-memory economy service.
package net.milkbowl.vault;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInEconomy;

public class Vault extends JavaPlugin {
    @Override
    public void onEnable() {
        Bukkit.getServicesManager().register(Economy.class, new StandInEconomy(), this, ServicePriority.Normal);
    }
}
