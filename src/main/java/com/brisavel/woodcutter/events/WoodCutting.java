/*
 * Handles the plugin's own WoodCutterEvent by building a Cutter from the event's player, its axe
 * and the block from its wrapped break event, then calling cut() to fell the tree.
 */
package com.Brisavel.WoodCutter.events;

import com.Brisavel.WoodCutter.Cutter;
import com.Brisavel.WoodCutter.events.custom.WoodCutterEvent;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class WoodCutting implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onWoodCutting(WoodCutterEvent e) {
        if (e.isCancelled()) return;

        Player p = e.getPlayer();
        Block block = e.getBlockBreakEvent().getBlock();

        Cutter cutter = new Cutter(p, e.getAxe(), block);
        cutter.cut();
    }
}
