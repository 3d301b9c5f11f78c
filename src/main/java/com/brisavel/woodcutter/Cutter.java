/*
 * Fells a tree from one broken block: cut() runs the recursive search checkBlocks from the
 * starting block, which collects connected log and wood blocks into a shared list, then breaks
 * each one. Three lists persist across the recursion: visited log coordinates, seen leaf
 * coordinates and the blocks to break.
 */
package com.Brisavel.WoodCutter;

import com.Brisavel.WoodCutter.enchantments.WoodCutterEnchantment;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Cutter {

    private List<String> comparisonBlockArray;
    private List<String> comparisonBlockArrayLeaves;
    private List<Block> blocks;

    private Block firstBlock;
    private ItemStack axe;
    private Player player;

    public Cutter(Player player, ItemStack axe, Block block) {
        this.comparisonBlockArray = new ArrayList<>();
        this.comparisonBlockArrayLeaves = new ArrayList<>();
        this.blocks = new ArrayList<>();

        this.firstBlock = block;

        this.player = player;
        this.axe = axe;
    }

    /**
     * Scans 99 neighbours in a box where x and y run from -2 to 2 and z from -2 to 1, and recurses
     * from each new log it finds.
     */
    private void checkBlocks(Block originBlock) {
        for (int x = -2; x <= 2; x++)
            for (int y = -2; y <= 2; y++)
                for (int z = -2; z <= 1; z++) {
                    if (x == 0 && y == 0 && z == 0)
                        continue;
                    Block neighbor = originBlock.getRelative(x, y, z);

                    String coordinates = neighbor.getX() + ":" + neighbor.getY() + ":" + neighbor.getZ();
                    String blockName = neighbor.getType().toString();

                    if (blockName.contains("LEAVES")) {
                        if (!comparisonBlockArrayLeaves.contains(coordinates)) comparisonBlockArrayLeaves.add(coordinates);
                    }

                    if (blockName.contains("LOG") || blockName.contains("_WOOD")) {
                        int searchSquareSize = 25;
                        // A log more than 25 blocks from the first block in X or Z ends only the z
                        // loop, so scanning goes on with the next y; a first block at x=100 allows
                        // x from 75 to 125.
                        if (neighbor.getX() > firstBlock.getX() + searchSquareSize || neighbor.getX() < firstBlock.getX() - searchSquareSize ||
                                neighbor.getZ() > firstBlock.getZ() + searchSquareSize || neighbor.getZ() < firstBlock.getZ() - searchSquareSize) break;

                        if (!comparisonBlockArray.contains(coordinates)) {

                            // Reaching the block limit returns from this call only; each caller up
                            // the recursion checks the limit again before adding.
                            if (blocks.size() >= WoodCutter.getCfg().getIntValue(Config.Paths.MAXBLOCKS)) return;

                            // Only logs at or above the current origin are taken, so the search
                            // climbs and never pulls in wood below it.
                            if (neighbor.getY() >= originBlock.getY()) {
                                comparisonBlockArray.add(coordinates);
                                blocks.add(neighbor);
                                checkBlocks(neighbor);
                            }
                        }
                    }
                }
    }

    public void cut() {
        checkBlocks(this.firstBlock);

        if (blocks.size() == 0) WoodCutterEnchantment.delays.remove(player.getName());

        for (Block target : blocks) {
            if (player.getGameMode().equals(GameMode.SURVIVAL)) {
                // Damage is set, not added, to the axe's starting damage plus the total block
                // count.
                player.getInventory().getItemInMainHand().setDurability((short) (axe.getDurability()+blocks.size()));
                target.breakNaturally(axe);
            } else {
                // Other game modes remove the logs without drops.
                target.setType(Material.AIR);
            }
        }
    }
}
