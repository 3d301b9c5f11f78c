/*
 * Marks each placed log or wood block with a true "fakeTree" metadata value owned by the plugin,
 * but only while the DESTROY_FAKE_TREES option is off.
 */
package com.Brisavel.WoodCutter.events;

import com.Brisavel.WoodCutter.Config;
import com.Brisavel.WoodCutter.WoodCutter;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.metadata.FixedMetadataValue;

public class BlockPlaceEvent implements Listener {

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onBlockPlace(org.bukkit.event.block.BlockPlaceEvent e) {
        String blockName = e.getBlockPlaced().getType().toString();
        // Matching is by type name, so it covers every type containing LOG or _WOOD; fixed
        // metadata is held in memory only.
        if (blockName.contains("LOG") || blockName.contains("_WOOD")) {
            if (!WoodCutter.getCfg().getBoolean(Config.Paths.DESTROY_FAKE_TREES)) {
                e.getBlockPlaced().setMetadata("fakeTree", new FixedMetadataValue(WoodCutter.getInstance(), true));
            }
        }
    }
}
