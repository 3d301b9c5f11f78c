package com.Brisavel.WoodCutter.woodcutting;

import com.Brisavel.WoodCutter.events.custom.WoodCutterEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class WoodCutting implements Listener {
    /**
     * HIGHEST runs after other listeners, so a cancel from a protection listener stops the cut.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onWoodCutting(WoodCutterEvent e) {
        if(e.isCancelled()) return;
        Cutter cutter = new Cutter(e.getPlayer(), e.getBlock(), e.getAxe());
        cutter.cut();
    }
}
