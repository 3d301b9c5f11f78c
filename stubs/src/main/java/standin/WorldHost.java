// Stand-in for the vanilla server side of the world: drops, break speed, breaking, placing, hitting, trees and pickup.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Beehive;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.entity.Bee;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageAbortEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

public final class WorldHost {

    public static final List<String> WOODS = List.of("oak", "birch", "spruce", "jungle", "acacia", "dark_oak", "cherry", "mangrove");

    private WorldHost() {
    }

    /**
     * Tool enchantments are ignored, so Silk Touch and Fortune change nothing, and stone and coal
     * ore drop even when broken without a pickaxe, unlike vanilla.
     */
    public static List<ItemStack> drops(Material type, ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        Material toolType = tool == null ? Material.AIR : tool.getType();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        if (type.isAir() || !type.isItem() && !Tag.LEAVES.isTagged(type)) {
            return drops;
        }
        if (Tag.LEAVES.isTagged(type)) {
            if (toolType == Material.SHEARS) {
                drops.add(new ItemStack(type));
                return drops;
            }
            // Vanilla gives jungle leaves a lower sapling chance (1 in 40) than other leaves; here
            // every wood uses 5 percent.
            Material sapling = sapling(type);
            if (sapling != null && random.nextDouble() < 0.05) {
                drops.add(new ItemStack(sapling));
            }
            if (random.nextDouble() < 0.02) {
                drops.add(new ItemStack(Material.STICK, random.nextInt(1, 3)));
            }
            if ((type == Material.OAK_LEAVES || type == Material.DARK_OAK_LEAVES) && random.nextDouble() < 0.005) {
                drops.add(new ItemStack(Material.APPLE));
            }
            return drops;
        }
        switch (type) {
            case GRASS_BLOCK, PODZOL, MYCELIUM, FARMLAND -> drops.add(new ItemStack(Material.DIRT));
            case STONE -> drops.add(new ItemStack(Material.COBBLESTONE));
            case COAL_ORE -> drops.add(new ItemStack(Material.COAL));
            case VINE, SHORT_GRASS, TALL_GRASS, FERN, LARGE_FERN, SEAGRASS, HANGING_ROOTS, GLOW_LICHEN -> {
                if (toolType == Material.SHEARS) {
                    drops.add(new ItemStack(type));
                }
            }
            case BEE_NEST, GLASS, ICE, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE -> {
            }
            default -> drops.add(new ItemStack(type));
        }
        return drops;
    }

    private static Material sapling(Material leaves) {
        return switch (leaves) {
            case MANGROVE_LEAVES -> null;
            case AZALEA_LEAVES -> Material.AZALEA;
            case FLOWERING_AZALEA_LEAVES -> Material.FLOWERING_AZALEA;
            default -> Material.matchMaterial(leaves.name().replace("_LEAVES", "_SAPLING"));
        };
    }

    /**
     * Deepslate gets 1.5 here against vanilla's 3, and every block not listed falls back to 1.
     */
    static float hardness(Material type) {
        String name = type.name();
        if (type.isAir() || Tag.SAPLINGS.isTagged(type) || type == Material.MANGROVE_PROPAGULE || type == Material.SHORT_GRASS
                || type == Material.TALL_GRASS || type == Material.FERN || type == Material.TORCH) {
            return 0;
        }
        if (type == Material.BEDROCK || type == Material.BARRIER || type == Material.WATER || type == Material.LAVA) {
            return -1;
        }
        if (Tag.LEAVES.isTagged(type) || type == Material.VINE || type == Material.MUSHROOM_STEM
                || type == Material.RED_MUSHROOM_BLOCK || type == Material.BROWN_MUSHROOM_BLOCK) {
            return 0.2F;
        }
        if (name.endsWith("_LOG") || name.endsWith("_WOOD") || name.endsWith("_STEM") || name.endsWith("_HYPHAE")
                || name.endsWith("_PLANKS") || name.endsWith("_BLOCK") && name.startsWith("BAMBOO")) {
            return 2;
        }
        return switch (type) {
            case BEE_NEST -> 0.3F;
            case BEEHIVE, GRASS_BLOCK, MYCELIUM, PODZOL, CLAY, GRAVEL -> 0.6F;
            case DIRT, COARSE_DIRT, ROOTED_DIRT, FARMLAND, SAND, RED_SAND, MUD -> 0.5F;
            case STONE, DEEPSLATE -> 1.5F;
            case COBBLESTONE, MOSSY_COBBLESTONE -> 2;
            case COAL_ORE, IRON_ORE -> 3;
            case OBSIDIAN -> 50;
            default -> 1;
        };
    }

    private static boolean needsPickaxe(Material type) {
        return switch (type) {
            case STONE, DEEPSLATE, COBBLESTONE, MOSSY_COBBLESTONE, COAL_ORE, IRON_ORE, OBSIDIAN, NETHERRACK, END_STONE -> true;
            default -> false;
        };
    }

    /**
     * Only axes count as the right tool here, so a pickaxe, shovel, hoe or sword mines at the
     * bare-hand speed of 1, whatever its tier.
     */
    private static float toolSpeed(Material tool, Material block) {
        String name = tool.name();
        if (tool == Material.SHEARS) {
            return Tag.LEAVES.isTagged(block) ? 15 : block == Material.VINE || block == Material.GLOW_LICHEN ? 2 : 1;
        }
        float tier;
        if (name.startsWith("WOODEN_")) {
            tier = 2;
        } else if (name.startsWith("STONE_")) {
            tier = 4;
        } else if (name.startsWith("IRON_")) {
            tier = 6;
        } else if (name.startsWith("DIAMOND_")) {
            tier = 8;
        } else if (name.startsWith("NETHERITE_")) {
            tier = 9;
        } else if (name.startsWith("GOLDEN_")) {
            tier = 12;
        } else {
            return 1;
        }
        String blockName = block.name();
        boolean effective;
        if (name.endsWith("_AXE")) {
            effective = hardness(block) > 0 && (blockName.endsWith("_LOG") || blockName.endsWith("_WOOD") || blockName.endsWith("_STEM")
                    || blockName.endsWith("_HYPHAE") || blockName.endsWith("_PLANKS") || blockName.contains("MUSHROOM")
                    || block == Material.BEE_NEST || block == Material.BEEHIVE || block == Material.CHEST || block == Material.BARREL
                    || block == Material.CRAFTING_TABLE || block == Material.BOOKSHELF || block == Material.VINE || blockName.startsWith("BAMBOO"));
        } else {
            effective = false;
        }
        return effective ? tier : 1;
    }

    /**
     * The vanilla Efficiency, Haste, Mining Fatigue, underwater and not-on-ground factors are left
     * out; only the block break speed attribute scales the tool speed.
     */
    public static float breakSpeed(Block block, Player player) {
        Material type = block.getType();
        float hardness = hardness(type);
        if (hardness < 0) {
            return 0;
        }
        if (hardness == 0) {
            return 1;
        }
        Material tool = player.getInventory().getItemInMainHand().getType();
        double speed = toolSpeed(tool, type);
        AttributeInstance attribute = player.getAttribute(Attribute.BLOCK_BREAK_SPEED);
        if (attribute != null) {
            speed *= attribute.getValue();
        }
        // The divisor is 100 for pickaxe blocks even with a pickaxe in hand, whereas vanilla uses
        // 30 when the tool can harvest the block; for example, stone with a diamond pickaxe gives
        // 1 / 1.5 / 100 per tick.
        return (float) (speed / hardness / (needsPickaxe(type) ? 100 : 30));
    }

    public static boolean breakBlock(Player player, Block block) {
        Material type = block.getType();
        if (type.isAir() || block.isLiquid() || hardness(type) < 0 || player.getGameMode() == GameMode.SPECTATOR) {
            return false;
        }
        boolean creative = player.getGameMode() == GameMode.CREATIVE;
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        // Every ore gives 0 to 2 experience here, including iron ore, which gives none in vanilla.
        if (!creative && type.name().endsWith("_ORE")) {
            event.setExpToDrop(ThreadLocalRandom.current().nextInt(0, 3));
        }
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        type = block.getType();
        if (type.isAir()) {
            return false;
        }
        BlockState state = block.getState();
        ItemStack tool = player.getInventory().getItemInMainHand();
        List<ItemStack> drops = creative || !event.isDropItems() ? List.of() : drops(type, tool);
        if (state instanceof Beehive hive && hive.getEntityCount() > 0) {
            for (Bee bee : hive.releaseEntities()) {
                if (!creative) {
                    bee.setAnger(400);
                    bee.setTarget(player);
                }
            }
        }
        block.setType(Material.AIR);
        // Tools lose 1 durability per break here, with no Unbreaking roll beforehand and no extra
        // wear for swords, which take 2 in vanilla.
        if (!creative && hardness(type) > 0) {
            damageTool(player, 1);
        }

        World world = block.getWorld();
        List<Item> items = new ArrayList<>();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (ItemStack drop : drops) {
            Item item = new Item(block.getLocation().add(0.5 + random.nextDouble(-0.25, 0.25), 0.5 + random.nextDouble(-0.25, 0.25),
                    0.5 + random.nextDouble(-0.25, 0.25)));
            item.setItemStack(drop);
            items.add(item);
        }
        if (!items.isEmpty()) {
            BlockDropItemEvent dropEvent = new BlockDropItemEvent(block, player, items);
            Bukkit.getPluginManager().callEvent(dropEvent);
            if (!dropEvent.isCancelled()) {
                for (Item item : items) {
                    world.addEntity(item);
                }
            }
        }
        if (event.getExpToDrop() > 0) {
            int exp = event.getExpToDrop();
            world.spawn(block.getLocation().add(0.5, 0.5, 0.5), ExperienceOrb.class, orb -> orb.setExperience(exp));
        }
        return true;
    }

    public static void damageTool(Player player, int amount) {
        PlayerInventory inventory = player.getInventory();
        ItemStack tool = inventory.getItemInMainHand();
        if (tool == null || tool.getType().isAir() || !(tool.getItemMeta() instanceof Damageable check)
                || !check.hasMaxDamage() && tool.getType().getMaxDurability() <= 0) {
            return;
        }
        PlayerItemDamageEvent event = new PlayerItemDamageEvent(player, tool, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled() || event.getDamage() <= 0) {
            return;
        }
        ItemMeta meta = tool.getItemMeta();
        Damageable damageable = (Damageable) meta;
        if (damageable.isUnbreakable()) {
            return;
        }
        int max = damageable.hasMaxDamage() ? damageable.getMaxDamage() : tool.getType().getMaxDurability();
        int damage = damageable.getDamage() + event.getDamage();
        // No PlayerItemBreakEvent is fired when the tool breaks, unlike on a Bukkit server.
        if (damage >= max) {
            inventory.setItemInMainHand(new ItemStack(Material.AIR));
            player.playSound(player.getLocation(), "minecraft:entity.item.break", 1, 1);
            System.out.println("[" + player.getName() + "] tool broke: " + tool.getType());
        } else {
            damageable.setDamage(damage);
            tool.setItemMeta(meta);
            inventory.setItemInMainHand(tool);
        }
    }

    public static boolean place(Player player, Block block, Material type) {
        BlockState replaced = block.getState();
        PlayerInventory inventory = player.getInventory();
        ItemStack hand = inventory.getItemInMainHand();
        boolean fromHand = hand != null && hand.getType() == type;
        BlockData data = StandInBlockData.of(type);
        if (data instanceof Leaves leaves) {
            leaves.setPersistent(true);
        }
        block.setBlockData(data);
        // The block placed against is always the one below, and canBuild is always passed as true,
        // whatever the player clicked.
        BlockPlaceEvent event = new BlockPlaceEvent(block, replaced, block.getRelative(BlockFace.DOWN),
                fromHand ? hand : new ItemStack(type), player, true, EquipmentSlot.HAND);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled() || !event.canBuild()) {
            replaced.update(true, false);
            return false;
        }
        if (fromHand && player.getGameMode() != GameMode.CREATIVE) {
            if (hand.getAmount() > 1) {
                hand.setAmount(hand.getAmount() - 1);
                inventory.setItemInMainHand(hand);
            } else {
                inventory.setItemInMainHand(new ItemStack(Material.AIR));
            }
        }
        return true;
    }

    public static boolean hit(Player player, Block block) {
        look(player, block);
        ItemStack hand = player.getInventory().getItemInMainHand();
        boolean instant = player.getGameMode() == GameMode.CREATIVE || breakSpeed(block, player) >= 1;
        BlockDamageEvent event = new BlockDamageEvent(player, block, instant);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        if (event.getInstaBreak()) {
            breakBlock(player, block);
        }
        return true;
    }

    public static void abort(Player player, Block block) {
        Bukkit.getPluginManager().callEvent(new BlockDamageAbortEvent(player, block));
    }

    public static void look(Player player, Block block) {
        Location eye = player.getEyeLocation();
        Vector direction = block.getLocation().add(0.5, 0.5, 0.5).toVector().subtract(eye.toVector());
        Location facing = eye.clone().setDirection(direction);
        player.setRotation(facing.getYaw(), facing.getPitch());
    }

    public static String wood(Material sapling) {
        if (sapling == Material.MANGROVE_PROPAGULE) {
            return "mangrove";
        }
        String name = sapling.name();
        return name.endsWith("_SAPLING") ? name.substring(0, name.length() - "_SAPLING".length()).toLowerCase(Locale.ROOT) : null;
    }

    public static int defaultHeight(String wood) {
        return switch (wood) {
            case "oak" -> 5;
            case "spruce", "jungle" -> 7;
            default -> 6;
        };
    }

    /**
     * Every wood grows this same small blob-shaped tree from a single sapling, unlike vanilla,
     * where spruce, jungle, dark oak, cherry and mangrove grow their own shapes.
     */
    public static List<BlockState> treeStates(World world, int x, int y, int z, String wood, int height) {
        String prefix = wood.toUpperCase(Locale.ROOT);
        Material log = Material.valueOf(prefix + "_LOG");
        Material leaves = Material.valueOf(prefix + "_LEAVES");
        List<BlockState> states = new ArrayList<>();
        Block ground = world.getBlockAt(x, y - 1, z);
        if (ground.getType() == Material.GRASS_BLOCK) {
            states.add(new BlockState(ground, StandInBlockData.of(Material.DIRT)));
        }
        int top = y + height - 1;
        for (int dy = y; dy <= top && dy < world.getMaxHeight(); dy++) {
            Block block = world.getBlockAt(x, dy, z);
            Material type = block.getType();
            if (type.isAir() || Tag.LEAVES.isTagged(type) || Tag.REPLACEABLE.isTagged(type) || dy == y) {
                states.add(new BlockState(block, StandInBlockData.of(log)));
            }
        }
        for (int dy = top - 2; dy <= top + 1 && dy < world.getMaxHeight(); dy++) {
            int radius = dy < top ? 2 : 1;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    boolean corner = Math.abs(dx) == radius && Math.abs(dz) == radius;
                    if (corner && (radius == 2 || dy == top + 1) || dx == 0 && dz == 0 && dy <= top) {
                        continue;
                    }
                    Block block = world.getBlockAt(x + dx, dy, z + dz);
                    if (block.getType().isAir() || Tag.REPLACEABLE.isTagged(block.getType()) && !block.isLiquid()) {
                        states.add(new BlockState(block, StandInBlockData.of(leaves)));
                    }
                }
            }
        }
        return states;
    }

    public static void tree(World world, int x, int y, int z, String wood, int height) {
        Block ground = world.getBlockAt(x, y - 1, z);
        if (!Tag.LOGS.isTagged(ground.getType()) && ground.getType() != Material.DIRT && ground.getType() != Material.GRASS_BLOCK) {
            ground.setType(Material.GRASS_BLOCK);
        }
        for (BlockState state : treeStates(world, x, y, z, wood, height)) {
            if (state.getBlock().getY() >= y) {
                state.update(true);
            }
        }
    }

    public static boolean grow(Block sapling, Player player) {
        String wood = wood(sapling.getType());
        if (wood == null) {
            return false;
        }
        List<BlockState> states = treeStates(sapling.getWorld(), sapling.getX(), sapling.getY(), sapling.getZ(), wood, defaultHeight(wood));
        StructureGrowEvent event = new StructureGrowEvent(states);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        for (BlockState state : event.getBlocks()) {
            state.update(true);
        }
        return true;
    }

    /**
     * No pickup event is fired, pickup delay is ignored, and experience goes straight to the
     * player without repairing Mending items, unlike vanilla and Bukkit.
     */
    public static int pickup(Player player) {
        int picked = 0;
        Location at = player.getLocation();
        for (Entity entity : player.getWorld().getNearbyEntities(at.clone().add(0, 0.9, 0), 1.5, 1.5, 1.5)) {
            if (entity instanceof Item item) {
                ItemStack stack = item.getItemStack();
                var leftover = player.getInventory().addItem(stack);
                if (leftover.isEmpty()) {
                    item.remove();
                } else {
                    item.setItemStack(leftover.values().iterator().next());
                }
                picked++;
            } else if (entity instanceof ExperienceOrb orb) {
                player.giveExp(orb.getExperience());
                orb.remove();
                picked++;
            }
        }
        return picked;
    }
}
