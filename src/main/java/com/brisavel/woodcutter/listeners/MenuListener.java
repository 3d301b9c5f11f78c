package com.brisavel.woodcutter.listeners;

import com.brisavel.woodcutter.WoodCutter;
import com.brisavel.woodcutter.menu.Menu;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Hands clicks in an open menu to the menu and keeps every item in place.
 */
public class MenuListener implements Listener {

    private final WoodCutter instance;

    public MenuListener(WoodCutter instance) {
        this.instance = instance;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // The menu is the holder of its own inventory.
        if (!(e.getView().getTopInventory().getHolder() instanceof Menu menu)) return;
        // Any click while the menu is open is cancelled, the player's own inventory included, so
        // no item can be moved into or out of the menu.
        e.setCancelled(true);
        // Raw slots below the menu's size belong to the menu; the rest are the player's own.
        if (e.getRawSlot() >= 0 && e.getRawSlot() < menu.getInventory().getSize()) {
            menu.click(e.getRawSlot(), e.isRightClick());
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        if (!(e.getView().getTopInventory().getHolder() instanceof Menu menu)) return;
        if (e.getRawSlots().stream().anyMatch(slot -> slot < menu.getInventory().getSize())) {
            e.setCancelled(true);
        }
    }
}
