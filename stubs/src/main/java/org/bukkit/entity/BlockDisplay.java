// Stand-in for the Bukkit API's BlockDisplay: a display entity showing a block.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

import standin.StandInBlockData;

public class BlockDisplay extends Display {

    private BlockData block = StandInBlockData.of(Material.AIR);

    public BlockDisplay(Location location) {
        super(location);
    }

    public void setBlock(BlockData block) {
        this.block = block.clone();
    }

    @Override
    public String getName() {
        return "BlockDisplay " + block.getMaterial();
    }
}
