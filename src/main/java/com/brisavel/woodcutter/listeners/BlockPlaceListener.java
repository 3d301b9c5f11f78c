package com.brisavel.woodcutter.listeners;

import com.brisavel.woodcutter.woodcutting.Cutter;
import com.brisavel.woodcutter.woodcutting.PlacedLogs;
import com.brisavel.woodcutter.woodcutting.PlantedSaplings;

import org.bukkit.block.BlockState;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.world.StructureGrowEvent;

/**
 * Tags logs placed by players, so they are not treated as natural trees. Logs of grown trees are untagged, so they
 * count as natural trees.
 */
public class BlockPlaceListener implements Listener {

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent e) {
        // MONITOR with ignoreCancelled tags only logs whose placement went through.
        if (Cutter.isWood(e.getBlockPlaced().getType())) PlacedLogs.mark(e.getBlockPlaced());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTreeGrow(StructureGrowEvent e) {
        for (BlockState state : e.getBlocks()) {
            // A tree growing where tagged logs were would otherwise count as fake, so all its wood
            // is untagged.
            if (Cutter.isWood(state.getType())) PlacedLogs.unmark(state.getBlock());
            // A replanted sapling that grew into this tree is protected no longer.
            PlantedSaplings.unmark(state.getBlock());
        }
    }
}
