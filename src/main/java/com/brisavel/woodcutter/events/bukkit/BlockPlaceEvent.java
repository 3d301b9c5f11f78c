/*
 * Tags a newly placed block as a fake tree: if its material name contains LOG or _WOOD and the
 * DESTROY_FAKE_TREES setting is false, the block gets fakeTree metadata set to true, owned by the
 * plugin instance.
 */
package com.Brisavel.WoodCutter.events.bukkit;

import com.Brisavel.WoodCutter.Config;
import com.Brisavel.WoodCutter.WoodCutter;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.metadata.FixedMetadataValue;

public class BlockPlaceEvent implements Listener {
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onBlockPlace(org.bukkit.event.block.BlockPlaceEvent e) {
        String name = e.getBlockPlaced().getType().toString();
        // Substring test, so OAK_LOG and STRIPPED_BIRCH_WOOD both match.
        if (name.contains("LOG") || name.contains("_WOOD")) {
            if (!WoodCutter.getMainClass().getCfg().getBoolean(Config.Paths.DESTROY_FAKE_TREES)) {
                e.getBlockPlaced().setMetadata("fakeTree", new FixedMetadataValue(WoodCutter.getMainClass().getInstance(), true));
            }
        }
    }
}
