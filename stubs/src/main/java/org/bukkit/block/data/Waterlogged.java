// Stand-in for the Bukkit API's Waterlogged: block data of a block that can hold water.
package org.bukkit.block.data;

public interface Waterlogged extends BlockData {

    boolean isWaterlogged();

    void setWaterlogged(boolean waterlogged);
}
