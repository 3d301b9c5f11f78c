/*
 * Finds the logs connected to a block a player broke, breaks them for that player, and then clears
 * the leaves, drops experience and replants. cut() sets up in a fixed order: findLogs, then
 * findLeaves, plantableSapling, findTrunk and findAttached, all read while the tree still stands.
 * It then breaks the logs in one of three ways: all at once, in batches spread over ticks through
 * step, or into a FallingTree that topples. Every path ends in finish, which schedules experience,
 * the 2x2 replant and two leaf decay passes. The static CUTTING, ORIGINS and LANDING maps hold
 * per-player state, so other code can tell that a break or a drop belongs to a running cut.
 */
package com.brisavel.woodcutter.woodcutting;

import com.brisavel.woodcutter.WoodCutter;
import com.brisavel.woodcutter.enchantments.WoodCutterEnchantment;
import com.brisavel.woodcutter.files.ConfigData;
import com.brisavel.woodcutter.skill.Skill;
import com.brisavel.woodcutter.utils.Message;
import com.brisavel.woodcutter.utils.Permissions;
import com.brisavel.woodcutter.utils.TaskManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Tag;
import org.bukkit.block.Beehive;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.entity.Bee;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.LeavesDecayEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.jetbrains.annotations.Nullable;

/**
 * Finds and cuts a tree, decays its leaves and replants afterwards.
 */
public class Cutter {

    /**
     * Prefix of the numeric permissions that maxBlocks reads; the highest number found raises the
     * limit if it is larger.
     */
    public static final String PERMISSION_MAX_BLOCKS = "woodcutter.maxblocks.";
    /**
     * Hard cap that maxBlocks applies last, whatever the config, level, perk or permissions give.
     */
    private static final int MAX_BLOCKS_LIMIT = 2000;

    /**
     * Largest X or Z distance from the broken block that isInRange accepts; height is only bounded
     * by the world limits.
     */
    private static final int SEARCH_RADIUS = 25;
    /**
     * Reach of the log search around each found log, and the largest ring radius that plant
     * searches for a free spot.
     */
    private static final int REACH = 2;
    /**
     * Most blocks isOtherTrunk walks down a log column to find its base.
     */
    private static final int TRUNK_HEIGHT = 64;
    /**
     * Leaf search depth in findLeaves; decay also requires a leaf distance of at least this value,
     * and crown keeps leaves closer than this to other logs.
     */
    private static final int LEAF_DISTANCE = 7;
    // Safety limit for the leaf search
    private static final int MAX_LEAVES = 800;
    /**
     * Per-log multiplier that finish uses for the smallest animated leaf batch.
     */
    private static final int LEAVES_PER_LOG = 4;

    /**
     * Ground accepted under real saplings, compared by Material name so the set holds no Material
     * constants.
     */
    private static final Set<String> SOIL = Set.of(
            "DIRT", "GRASS_BLOCK", "PODZOL", "COARSE_DIRT", "MYCELIUM", "ROOTED_DIRT",
            "MOSS_BLOCK", "PALE_MOSS_BLOCK", "MUD", "MUDDY_MANGROVE_ROOTS", "FARMLAND"
    );
    /**
     * Nether tree tops: hasCrown counts them as leaves, and isOtherTrunk does not count them as
     * ground.
     */
    private static final Set<String> CROWNS = Set.of("NETHER_WART_BLOCK", "WARPED_WART_BLOCK", "SHROOMLIGHT");

    /**
     * When the broken block is a mushroom stem, isLog accepts all three types, so the caps are cut
     * along with the stem.
     */
    private static final Set<Material> MUSHROOM = Set.of(Material.MUSHROOM_STEM, Material.RED_MUSHROOM_BLOCK, Material.BROWN_MUSHROOM_BLOCK);

    private static final BlockFace[] FACES = {BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST};

    /**
     * Players whose breakLogs loop is running right now; isCutting reads this so listeners can
     * tell the breaks done by player.breakBlock apart from normal ones.
     */
    private static final Set<UUID> CUTTING = ConcurrentHashMap.newKeySet();
    /**
     * Block each player broke, kept for one tick after cut starts; the scheduled removal passes
     * the block too, so it only removes its own entry.
     */
    private static final Map<UUID, Block> ORIGINS = new ConcurrentHashMap<>();
    /**
     * Falling tree that takes the drops of a player's log breaks; it is filled only around
     * breakLogs in topple mode when drops should land with the tree.
     */
    private static final Map<UUID, FallingTree> LANDING = new ConcurrentHashMap<>();

    private final Player player;
    private final Block block;
    private final int maxBlocks;
    private final boolean cutPlacedLogs;
    private final boolean decayLeaves;
    private final boolean replant;
    private final boolean freeSapling;
    private final boolean dropsToInventory;
    private final double bonusDropChance;
    private final double foresterLuck;
    private final double experiencePerLog;
    private final boolean protectAxe;
    private final Material logType;
    /**
     * Logs actually broken, counting only successful breakBlock calls; dropExperience uses it.
     */
    private int broken;
    private final boolean requireLeaves;
    private final boolean mushroom;
    private final Map<Material, Integer> luckyDrops;
    private final boolean animated;
    private final boolean topple;
    private final int blocksPerTick;
    private final boolean dropsWhereItLands;
    private final FallingTree.Settings toppleSettings;
    private final boolean protectSaplings;
    private final boolean angryBees;
    private final boolean dropNests;
    private final boolean timber;

    /**
     * Sapling to replant, set by cut only when replanting is on and the ground under the broken
     * block suits it.
     */
    @Nullable
    private Material sapling;
    /**
     * Other three logs of a 2x2 trunk at the broken block; findTrunk is only called when a sapling
     * was chosen.
     */
    private List<Block> trunk = List.of();
    @Nullable
    private FallingTree fallingTree;

    /**
     * Per-chunk cache of packed placed-log positions, filled lazily by isPlaced so each chunk is
     * read at most once per cut.
     */
    private final Map<Chunk, Set<Integer>> placedLogs = new HashMap<>();

    private List<Block> logs = List.of();
    private List<Block> leaves = List.of();

    /**
     * Reads all config values and skill perks once, so a cut keeps the same settings even while it
     * runs over several ticks.
     */
    public Cutter(WoodCutter instance, Player player, Block block, int maxBlocks) {
        ConfigData config = instance.getConfigData();
        this.player = player;
        this.block = block;
        this.maxBlocks = maxBlocks;

        this.logType = block.getType();
        this.cutPlacedLogs = config.getBoolean("destroy-fake-trees");
        this.decayLeaves = config.getBoolean("fast-leaf-decay");

        Skill skill = instance.getSkill();
        boolean replantUnlocked = skill.isUnlocked(player, "replant");
        // An unlocked replant skill turns on replanting and also makes the sapling free, whatever
        // the config says.
        this.replant = replantUnlocked || config.getBoolean("replant.enabled");
        this.freeSapling = replantUnlocked || config.getBoolean("replant.free");
        this.dropsToInventory = dropsToInventory(instance, player);
        // Chance in percent, compared later with nextDouble(100); the config base and the perk are
        // added together.
        this.bonusDropChance = config.getDouble("bonus-drops.chance") + skill.perk(player, Skill.PERK_BONUS_DROPS);
        this.foresterLuck = skill.perk(player, Skill.PERK_FORESTER_LUCK);
        this.experiencePerLog = Math.max(0, config.getDouble("experience-drops.per-log"));
        this.protectAxe = config.getBoolean("protect-axe");
        this.requireLeaves = config.getBoolean("require-leaves");
        this.mushroom = logType == Material.MUSHROOM_STEM;

        // The lucky drop table is only parsed when the player has forester luck, because decayLeaf
        // only rolls for it in that case.
        this.luckyDrops = foresterLuck > 0 ? luckyDrops(config.getList("skill.lucky-drops"), logType) : Map.of();

        this.animated = config.getBoolean("animation.enabled");
        // Topple mode needs the animation to be enabled and the mode to be "topple" in any letter
        // case.
        this.topple = animated && config.getString("animation.mode").equalsIgnoreCase("topple");
        // 0 means no batching; otherwise at least 1 plus the rounded speed perk, for example a
        // config value of 3 and a perk of 1.6 give 3 + 2 = 5 logs per tick.
        this.blocksPerTick = animated && !topple
                ? Math.max(1, config.getInt("animation.blocks-per-tick")) + (int) Math.round(skill.perk(player, Skill.PERK_SPEED))
                : 0;
        // Landing drops only apply when toppling and when drops do not already go to the
        // inventory.
        this.dropsWhereItLands = topple && !dropsToInventory && config.getBoolean("animation.topple.drops-where-it-lands");
        this.toppleSettings = topple ? FallingTree.Settings.of(config) : FallingTree.Settings.SIMPLE;
        this.protectSaplings = config.getBoolean("replant.protect");
        this.angryBees = config.getBoolean("bees.angry");
        this.dropNests = config.getBoolean("bees.drop-nest");
        this.timber = config.getBoolean("animation.topple.timber");
    }

    /**
     * Drops the item where the falling tree of the player lands, while that player is cutting.
     *
     * @return whether the item was accepted by a topple animation
     */
    public static boolean dropWhereItLands(Player player, Block block, ItemStack item) {
        // Only gives a tree while breakLogs is running for this player in topple mode with landing
        // drops; in every other case the caller drops the item itself.
        FallingTree tree = isCutting(player) ? LANDING.get(player.getUniqueId()) : null;
        if (tree == null) {
            return false;
        }
        tree.drop(block, item);
        return true;
    }

    /**
     * Lands every falling tree immediately.
     */
    public static void landAll() {
        // The map is cleared before the trees land, so no drop can be routed to a tree that has
        // already landed.
        LANDING.clear();
        FallingTree.landAll();
    }

    /**
     * Mushroom stems count as a trunk only when the "mushrooms" config option is on.
     */
    public static boolean isTrunk(Material type, ConfigData config) {
        return TreeBlocks.isLog(type) || type == Material.MUSHROOM_STEM && config.getBoolean("mushrooms");
    }

    public static boolean isWood(Material type) {
        return TreeBlocks.isAnyLog(type) || MUSHROOM.contains(type);
    }

    /**
     * The broken block's type chooses the mode, so a mushroom cut never takes wooden logs and a
     * tree cut never takes mushroom blocks.
     */
    private boolean isLog(Material type) {
        return mushroom ? MUSHROOM.contains(type) : TreeBlocks.isLog(type);
    }

    public static boolean dropsToInventory(WoodCutter instance, Player player) {
        return instance.getConfigData().getBoolean("drops-to-inventory")
                || instance.getSkill().isUnlocked(player, "drops-to-inventory");
    }

    /**
     * Also true during the first tick after cut starts, while ORIGINS still holds the broken
     * block.
     */
    public static boolean isCuttingTree(Player player) {
        return isCutting(player) || ORIGINS.containsKey(player.getUniqueId());
    }

    /**
     * Hits the held item can still take: Integer.MAX_VALUE when the player is in creative or the
     * item has no durability, otherwise max minus damage (max 250 with damage 248 gives 2); a max
     * damage set on the item comes before the material's durability.
     */
    static int hitsLeft(Player player, ItemStack item) {
        if (player.getGameMode() == GameMode.CREATIVE || !(item.getItemMeta() instanceof Damageable damageable) || damageable.isUnbreakable()) {
            return Integer.MAX_VALUE;
        }
        int max = damageable.hasMaxDamage() ? damageable.getMaxDamage() : (int) item.getType().getMaxDurability();
        return max <= 0 ? Integer.MAX_VALUE : max - damageable.getDamage();
    }

    public static boolean isCutting(Player player) {
        return CUTTING.contains(player.getUniqueId());
    }

    /**
     * True for any block while logs are breaking, and otherwise only for the player's original
     * block during its first tick.
     */
    public static boolean isCutBy(Player player, Block block) {
        return isCutting(player) || block.equals(ORIGINS.get(player.getUniqueId()));
    }

    /**
     * Max blocks from config, level, perk and permissions, capped at the absolute limit.
     *
     * @param player player to get the permission and the perk from
     * @param config config file, maxblocks and levels
     * @param level  level the player reached in this skill
     */
    public static int maxBlocks(Player player, ConfigData config, int level) {
        // A level below 1 counts as 1; for example maxblocks 50, level 4 and 10 additional blocks
        // give 50 + 3 * 10 = 80, then the truncated perk is added, a higher permission number
        // replaces the sum, and the result is capped at 2000.
        int max = config.getInt("maxblocks") + (Math.max(1, level) - 1) * config.getInt("levels.additional-blocks");
        max += (int) WoodCutter.getInstance().getSkill().perk(player, Skill.PERK_MAX_BLOCKS);
        max = Math.max(max, Permissions.numbers(player, PERMISSION_MAX_BLOCKS).max().orElse(0));
        return Math.min(MAX_BLOCKS_LIMIT, max);
    }

    @Nullable
    static Material sapling(Material log) {
        return TreeBlocks.sapling(log);
    }

    /**
     * Real saplings need one of the SOIL blocks; any other plantable, such as one not tagged as a
     * sapling, needs nylium.
     */
    private static boolean isGround(Material sapling, Block ground) {
        if (!Tag.SAPLINGS.isTagged(sapling)) {
            return Tag.NYLIUM.isTagged(ground.getType());
        }
        return SOIL.contains(ground.getType().name());
    }

    /**
     * Breadth-first search from the broken block through a box 5 wide, 5 deep and 3 high that only
     * looks up, so logs below the broken block are never taken. The broken block is marked as
     * checked first, so it never ends up in the list.
     */
    List<Block> findLogs() {
        List<Block> logs = new ArrayList<>();
        Set<Block> checked = new HashSet<>();
        Deque<Block> queue = new ArrayDeque<>();

        checked.add(block);
        queue.add(block);

        while (!queue.isEmpty()) {
            Block current = queue.poll();

            // Branches can be up to REACH blocks away, never below
            for (int x = -REACH; x <= REACH; x++) {
                for (int y = 0; y <= REACH; y++) {
                    for (int z = -REACH; z <= REACH; z++) {
                        // Checked before each candidate so the list never grows past maxBlocks; a
                        // maxBlocks of 0 or less returns an empty list.
                        if (logs.size() >= maxBlocks) {
                            return logs;
                        }

                        Block next = current.getRelative(x, y, z);
                        // checked.add returns false for blocks already seen, which keeps the
                        // search from looping.
                        if (!isInRange(next) || !checked.add(next)) {
                            continue;
                        }
                        // Logs that stand on their own ground away from the broken block belong to
                        // a neighbouring tree and are left alone.
                        if (!isLog(next.getType()) || isOtherTrunk(next)) {
                            continue;
                        }
                        // Logs recorded as placed by players are skipped unless fake trees may be
                        // destroyed.
                        if (!cutPlacedLogs && isPlaced(next)) {
                            continue;
                        }

                        logs.add(next);
                        queue.add(next);
                    }
                }
            }
        }

        return logs;
    }

    /**
     * Walks down the log column, at most 64 blocks, to its base. A base hanging over air, leaves
     * or a crown block is a branch of this tree. A base one block away or less is this trunk, and
     * a diagonal base is too when both logs between it and the broken block's column exist: an
     * offset of (1, 1) checks the logs at offsets (0, 1) and (1, 0). Any other base on solid
     * ground counts as another tree.
     */
    private boolean isOtherTrunk(Block log) {
        Block bottom = log;
        for (int i = 0; i < TRUNK_HEIGHT; i++) {
            Block below = bottom.getRelative(BlockFace.DOWN);
            if (!isInRange(below) || !isLog(below.getType())) {
                break;
            }
            bottom = below;
        }

        Material ground = bottom.getRelative(BlockFace.DOWN).getType();
        if (!ground.isSolid() || TreeBlocks.isLeaves(ground) || CROWNS.contains(ground.name())) {
            return false;
        }

        int x = bottom.getX() - block.getX();
        int z = bottom.getZ() - block.getZ();

        // A trunk standing at or next to the broken block is the same tree
        if (Math.abs(x) + Math.abs(z) <= 1) {
            return false;
        }
        if (Math.abs(x) == 1 && Math.abs(z) == 1
                && isLog(bottom.getRelative(-x, 0, 0).getType())
                && isLog(bottom.getRelative(0, 0, -z).getType())) {
            // Diagonal part of a 2x2 trunk
            return false;
        }
        return true;
    }

    /**
     * Looks the packed position up in the chunk's set, reading the chunk the first time it is
     * needed.
     */
    private boolean isPlaced(Block log) {
        return placedLogs.computeIfAbsent(log.getChunk(), PlacedLogs::read).contains(PlacedLogs.pack(log));
    }

    /**
     * Leaves that would naturally decay when the logs disappear.
     */
    List<Block> findLeaves(List<Block> logs) {
        List<Block> leaves = new ArrayList<>();
        Map<Block, Integer> distances = new HashMap<>();
        Deque<Block> queue = new ArrayDeque<>();

        distances.put(block, 0);
        queue.add(block);
        for (Block log : logs) {
            distances.put(log, 0);
            queue.add(log);
        }

        while (!queue.isEmpty() && leaves.size() < MAX_LEAVES) {
            Block current = queue.poll();
            int distance = distances.get(current) + 1;
            // A leaf at distance 7 is still added by its neighbour but is never expanded, as this
            // check skips it.
            if (distance > LEAF_DISTANCE) {
                continue;
            }

            for (BlockFace face : FACES) {
                Block next = current.getRelative(face);
                if (!isInRange(next) || distances.containsKey(next)) {
                    continue;
                }
                if (!TreeBlocks.isLeaves(next.getType())) {
                    continue;
                }

                distances.put(next, distance);
                leaves.add(next);
                queue.add(next);
            }
        }

        return leaves;
    }

    /**
     * A block must lie within 25 blocks in X and Z, inside the world's height, and, on Folia, in a
     * region this thread owns.
     */
    private boolean isInRange(Block target) {
        if (Math.abs(target.getX() - block.getX()) > SEARCH_RADIUS || Math.abs(target.getZ() - block.getZ()) > SEARCH_RADIUS) {
            return false;
        }
        if (target.getY() < target.getWorld().getMinHeight() || target.getY() >= target.getWorld().getMaxHeight()) {
            return false;
        }
        return !TaskManager.isFolia() || TaskManager.owns(target);
    }

    /**
     * How many blocks breaking this one would cut.
     *
     * @return block count, 0 when this is no tree
     */
    public int count() {
        logs = findLogs();
        return logs.isEmpty() || requireLeaves && !mushroom && !hasCrown() ? 0 : logs.size();
    }

    /**
     * Breaks the found tree block by block.
     *
     * @return block count that will be cut
     */
    public int cut() {
        logs = findLogs();
        if (logs.isEmpty()) {
            return 0;
        }
        // Refuses to start when the axe has 2 or fewer hits left and axe protection is on.
        if (protectAxe && hitsLeft(player, player.getInventory().getItemInMainHand()) <= 2) {
            Message.AXE_ALMOST_BROKEN.sendActionBar(player);
            return 0;
        }
        if (requireLeaves && !mushroom && !hasCrown()) {
            return 0;
        }

        leaves = decayLeaves ? findLeaves(logs) : List.of();
        // A sapling is only chosen when the block under the broken log is suitable ground.
        sapling = replant ? plantableSapling() : null;
        if (sapling != null) {
            trunk = findTrunk();
        }

        // Nests and vines on the tree
        List<Block> attached = findAttached();

        // One tick later the origin entry is dropped and the broken block's spot is replanted; the
        // sapling may move to a free spot nearby only for single trunks, since a 2x2 tree is
        // replanted in place through finish.
        ORIGINS.put(player.getUniqueId(), block);
        TaskManager.regionLater(block.getLocation(), () -> {
            ORIGINS.remove(player.getUniqueId(), block);
            if (sapling != null) {
                plant(block, trunk.isEmpty());
            }
        }, 1);

        if (topple) {
            // Height of the tree from the broken block up
            int height = logs.stream().mapToInt(Block::getY).max().orElse(block.getY()) - block.getY() + 1;
            FallingTree tree = new FallingTree(block, player, toppleSettings, height);

            // The broken block is added first with its current data, before the logs above it are
            // broken.
            tree.add(block, block.getBlockData());
            fallingTree = tree;

            // Attached blocks go first, so they join the falling tree as leaves while fallingTree
            // is set.
            removeAttached(attached);
            // Drops while the logs break go to where the tree lands
            if (dropsWhereItLands) {
                LANDING.put(player.getUniqueId(), tree);
            }
            // The finally block removes the landing entry even if breaking throws, so no later
            // drop goes to this tree.
            try {
                breakLogs(0, logs.size());
            } finally {
                LANDING.remove(player.getUniqueId(), tree);
            }

            for (Block leaf : crown()) {
                // The data is read before decayLeaf, which turns the leaf into air.
                BlockData data = leaf.getBlockData();
                // Distance is not checked because the logs are already gone while the leaves have
                // not updated yet; crown has already left out the leaves held by other trees.
                if (decayLeaf(leaf, dropsWhereItLands ? tree : null, false)) {
                    tree.addLeaf(leaf, data);
                }
            }

            // The timber subtitle is sent only when start returns true and the timber option is
            // on.
            if (tree.start() && this.timber) {
                Message.TIMBER.sendSubtitle(player);
            }

            finish();
        } else if (blocksPerTick == 0) {
            removeAttached(attached);
            breakLogs(0, logs.size());
            finish();
        } else {
            removeAttached(attached);
            // Bottom up, closest to the broken block first
            logs.sort(Comparator.comparingInt(Block::getY).thenComparingInt(this::distanceToTrunk));
            step(0);
        }

        return logs.size();
    }

    /**
     * Collects bee nests and attachable blocks touching any log or the broken block, and follows
     * each vine down its hanging chain; mushroom cuts collect nothing.
     */
    private List<Block> findAttached() {
        if (mushroom) {
            return List.of();
        }
        List<Block> attached = new ArrayList<>();
        Set<Block> checked = new HashSet<>();
        List<Block> treeLogs = new ArrayList<>(logs);
        treeLogs.add(block);

        for (Block log : treeLogs) {
            for (BlockFace face : FACES) {
                Block next = log.getRelative(face);
                if (!isInRange(next) || !checked.add(next)) {
                    continue;
                }

                Material type = next.getType();
                if (type != Material.BEE_NEST && !TreeBlocks.isAttached(type)) {
                    continue;
                }

                attached.add(next);

                // Also take the vines hanging below
                Block below = next.getRelative(BlockFace.DOWN);
                // The chain stops at the first block that is not a vine, is out of range, or was
                // already collected.
                while (type == Material.VINE && below.getType() == Material.VINE && isInRange(below) && checked.add(below)) {
                    attached.add(below);
                    below = below.getRelative(BlockFace.DOWN);
                }
            }
        }

        return attached;
    }

    /**
     * Each block gets its own BlockBreakEvent and is skipped if the event is cancelled. A nest
     * drops only a plain nest item, and only when nest drops are on; other blocks drop what the
     * axe would give. Creative players and events that turn off drops get nothing.
     */
    private void removeAttached(List<Block> attached) {
        ItemStack axe = player.getInventory().getItemInMainHand();

        for (Block target : attached) {
            if (TaskManager.isFolia() && !TaskManager.owns(target)) {
                continue;
            }
            BlockData data = target.getBlockData();
            BlockBreakEvent event = new BlockBreakEvent(target, player);
            // The type is read before the event is fired, so the nest check uses the block as it
            // was.
            boolean nest = data.getMaterial() == Material.BEE_NEST;
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                continue;
            }

            List<ItemStack> items = new ArrayList<>();
            if (event.isDropItems() && player.getGameMode() != GameMode.CREATIVE) {
                if (nest) {
                    if (dropNests) {
                        items.add(new ItemStack(Material.BEE_NEST));
                    }
                } else {
                    items.addAll(target.getDrops(axe, player));
                }
            }

            if (nest) {
                // Bees are released while the nest block still exists, before it is set to air.
                releaseBees(target);
            }
            // Physics is turned off so that removing the block does not update the blocks around
            // it.
            target.setType(Material.AIR, false);
            for (ItemStack item : items) {
                drop(target, item);
            }

            if (fallingTree != null) {
                fallingTree.addLeaf(target, data);
            }
        }
    }

    /**
     * Releases the bees of the nest and sets them on the player when enabled.
     */
    private void releaseBees(Block nest) {
        // Gathers the bees inside the hive and every bee within 32 blocks whose home is this nest,
        // with no duplicates. They are only made angry at a player in survival or adventure mode,
        // and only when the option is on.
        List<Bee> bees = new ArrayList<>();

        if (nest.getState() instanceof Beehive hive && hive.getEntityCount() > 0) {
            bees.addAll(hive.releaseEntities());
        }

        // Bees outside that call this nest home
        Location location = nest.getLocation();
        var nearby = nest.getWorld().getNearbyEntities(location.clone().add(0.5, 0.5, 0.5), 32, 32, 32, Bee.class::isInstance);
        for (Entity entity : nearby) {
            Bee bee = (Bee) entity;
            if (location.equals(bee.getHive()) && !bees.contains(bee)) {
                bees.add(bee);
            }
        }

        if (!angryBees || player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) {
            return;
        }

        for (Bee bee : bees) {
            if (TaskManager.isFolia() && !TaskManager.owns(bee)) {
                continue;
            }
            bee.setAnger(400);
            bee.setTarget(player);
        }
    }

    /**
     * True when any log, or the broken block itself, touches leaves or a nether crown block on one
     * of its faces.
     */
    private boolean hasCrown() {
        if (touchesCrown(block)) {
            return true;
        }
        for (Block log : logs) {
            if (touchesCrown(log)) {
                return true;
            }
        }
        return false;
    }

    // Leaves or nether crown blocks touching the log
    private static boolean touchesCrown(Block log) {
        for (BlockFace face : FACES) {
            Material type = log.getRelative(face).getType();
            if (TreeBlocks.isLeaves(type) || CROWNS.contains(type.name())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The three other logs of a 2x2 trunk at the broken block, empty if there is none.
     */
    private List<Block> findTrunk() {
        for (int x = -1; x <= 0; x++) {
            for (int z = -1; z <= 0; z++) {
                List<Block> others = new ArrayList<>();

                for (int i = 0; i < 4; i++) {
                    Block log = block.getRelative(x + i % 2, 0, z + i / 2);
                    if (!log.equals(block) && log.getType() == logType && isInRange(log)) {
                        others.add(log);
                    }
                }

                if (others.size() == 3) {
                    return others;
                }
            }
        }
        return List.of();
    }

    /**
     * Squared horizontal distance, enough for ordering without a square root.
     */
    private int distanceToTrunk(Block target) {
        int x = target.getX() - block.getX();
        int z = target.getZ() - block.getZ();
        return x * x + z * z;
    }

    /**
     * Breaks one batch of at most blocksPerTick logs; the next batch is scheduled for the next
     * tick only when this one finished and logs remain, and every other path calls finish.
     */
    private void step(int from) {
        int to = Math.min(logs.size(), from + blocksPerTick);
        if (breakLogs(from, to) && to < logs.size()) {
            TaskManager.runLater(player, () -> step(to), this::finish, 1);
        } else {
            finish();
        }
    }

    /**
     * Breaks the logs from index from to index to, false when cutting has to stop.
     */
    private boolean breakLogs(int from, int to) {
        // Stops when the player went offline or changed worlds between batches.
        if (!player.isOnline() || player.getWorld().equals(block.getWorld()) == false) {
            return false;
        }
        // Marks the player as cutting while the loop runs, so break events fired by breakBlock are
        // known to come from this cut; the finally block always clears the mark.
        CUTTING.add(player.getUniqueId());

        try {
            for (int i = from; i < to; i++) {
                Block target = logs.get(i);

                ItemStack axe = player.getInventory().getItemInMainHand();
                if (!WoodCutterEnchantment.isAxe(axe)) {
                    return false;
                }
                // While the origin entry still exists (the first tick), 2 hits are kept back,
                // later only 1; for example with 1 hit left on a later tick, cutting stops.
                int reserved = block.equals(ORIGINS.get(player.getUniqueId())) ? 2 : 1;
                if (protectAxe && hitsLeft(player, axe) <= reserved) {
                    Message.AXE_ALMOST_BROKEN.sendActionBar(player);
                    return false;
                }

                BlockData data = target.getBlockData();
                Material type = data.getMaterial();
                // Blocks that changed since the search, or that lie in another region on Folia,
                // are skipped without stopping the cut.
                if (!isLog(type) || TaskManager.isFolia() && !TaskManager.owns(target)) {
                    continue;
                }
                // A break refused by the server or by a listener is not counted and gets no bonus
                // drop.
                if (!player.breakBlock(target)) {
                    continue;
                }
                broken++;

                if (blocksPerTick > 0) {
                    // Progress is the share of logs done, the 10th of 40 gives 0.25, so the value
                    // passed rises from 0 toward 0.5 over the cut.
                    playBreakEffect(target, data, (float) i / logs.size());
                }

                if (fallingTree != null) {
                    fallingTree.add(target, data);
                }

                // Bonus drops are one extra item of the log's own type, rolled in percent;
                // mushroom cuts and creative players never get them.
                if (bonusDropChance > 0 && !mushroom && player.getGameMode() != GameMode.CREATIVE && ThreadLocalRandom.current().nextDouble(100) < bonusDropChance) {
                    drop(target, new ItemStack(type));
                }
            }
            return true;
        } finally {
            CUTTING.remove(player.getUniqueId());
        }
    }

    private void playBreakEffect(Block broken, BlockData data, float progress) {
        Location center = broken.getLocation().add(0.5, 0.5, 0.5);
        Effects.playTo(player, center, Effects.CHOP, 0.5F * progress);
        player.spawnParticle(Particle.BLOCK, center, 20, 0.25, 0.25, 0.25, data);
    }

    /**
     * Drop order: the landing tree first, then the player's inventory, where items that do not fit
     * fall at the player's feet, and otherwise at the block's centre.
     */
    private void drop(Block from, ItemStack item) {
        if (dropsWhereItLands && fallingTree != null) {
            fallingTree.drop(from, item);
        } else if (dropsToInventory) {
            for (ItemStack leftover : player.getInventory().addItem(item).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
        } else {
            from.getWorld().dropItemNaturally(from.getLocation().add(0.5, 0.5, 0.5), item);
        }
    }

    /**
     * Schedules experience after 1 tick and the 2x2 replant after 2 ticks, so it runs after the
     * origin's own replant from cut, then two leaf decay passes.
     */
    private void finish() {
        if (experiencePerLog > 0) {
            TaskManager.regionLater(block.getLocation(), this::dropExperience, 1);
        }

        if (!trunk.isEmpty()) {
            TaskManager.regionLater(block.getLocation(), () -> trunk.forEach(log -> plant(log, false)), 2);
        }

        if (leaves.isEmpty()) {
            return;
        }

        // Without animation all leaves go in one batch. With animation, a batch holds the larger
        // of 4 per log per tick and enough leaves to finish in about 40 ticks: 300 leaves when
        // toppling give max(4, 339 / 40 = 8) = 8 per tick.
        int leavesPerTick = !animated ? leaves.size()
                : Math.max(Math.max(1, blocksPerTick) * LEAVES_PER_LOG, (leaves.size() + 20 * 2 - 1) / (20 * 2));

        if (animated) {
            // Bottom up
            leaves.sort(Comparator.comparingInt(Block::getY));
        }

        // Two decay passes, after two and after five seconds
        TaskManager.regionLater(block.getLocation(), () -> decay(0, leavesPerTick), 20 * 2);
        TaskManager.regionLater(block.getLocation(), () -> decay(0, leavesPerTick), 20 * 5);
    }

    private void dropExperience() {
        // The broken block counts too, hence broken + 1; the fraction is a chance for one more
        // point, so 3.4 gives 3 points, or 4 with a 40% chance.
        double exact = (broken + 1) * experiencePerLog;
        int points = (int) exact;
        if (ThreadLocalRandom.current().nextDouble() < exact - points) {
            points++;
        }
        if (points <= 0) {
            return;
        }

        // Experience goes straight to the player only when drops go to the inventory and the
        // player is online and owned by this thread; otherwise an orb is spawned.
        if (dropsToInventory && player.isOnline() && TaskManager.owns(player)) {
            player.giveExp(points);
            return;
        }

        // A final copy is needed to use the value inside the lambda.
        int experience = points;
        block.getWorld().spawn(block.getLocation().add(0.5, 0.5, 0.5), ExperienceOrb.class, orb -> orb.setExperience(experience));
    }

    @Nullable
    private Material plantableSapling() {
        Material sapling = sapling(logType);
        return sapling != null && isGround(sapling, block.getRelative(BlockFace.DOWN)) ? sapling : null;
    }

    /**
     * A spot is free when it is air, or a replaceable block that is neither a liquid nor already a
     * sapling, and the block under it is suitable ground.
     */
    private boolean canPlant(Block target) {
        if (!isInRange(target)) {
            return false;
        }
        Material type = target.getType();
        boolean free = type.isAir() || !target.isLiquid() && Tag.REPLACEABLE.isTagged(type) && !Tag.SAPLINGS.isTagged(type);
        return free && isGround(sapling, target.getRelative(BlockFace.DOWN));
    }

    /**
     * Plants the sapling, looks for a free spot nearby when the block is taken and movable.
     */
    private void plant(Block block, boolean movable) {
        if (!player.isOnline()) {
            return;
        }
        if (!canPlant(block)) {
            if (!movable) {
                return;
            }
            Block free = null;
            for (int radius = 1; radius <= REACH && free == null; radius++) {
                for (int x = -radius; x <= radius && free == null; x++) {
                    for (int z = -radius; z <= radius && free == null; z++) {
                        if (Math.max(Math.abs(x), Math.abs(z)) != radius) {
                            continue;
                        }
                        for (int y : new int[]{0, 1, -1}) {
                            Block candidate = block.getRelative(x, y, z);
                            if (canPlant(candidate)) {
                                free = candidate;
                                break;
                            }
                        }
                    }
                }
            }
            if (free == null) {
                return;
            }
            block = free;
        }
        Block ground = block.getRelative(BlockFace.DOWN);

        ItemStack item = new ItemStack(sapling);
        boolean paid = !freeSapling && player.getGameMode() != GameMode.CREATIVE;
        // removeItem returns what it could not remove, so a player without the sapling gets no
        // planting.
        if (paid && !player.getInventory().removeItem(item.clone()).isEmpty()) {
            return;
        }

        BlockState replaced = block.getState();
        // The sapling is placed before the event is fired, so listeners see it; a refusal restores
        // the old state with physics off.
        block.setType(sapling);
        BlockPlaceEvent event = new BlockPlaceEvent(block, replaced, ground, item, player, true, EquipmentSlot.HAND);
        Bukkit.getPluginManager().callEvent(event);

        if (event.isCancelled() || !event.canBuild()) {
            replaced.update(true, false);
            if (paid) {
                player.getInventory().addItem(item);
            }
        } else if (protectSaplings) {
            PlantedSaplings.mark(block);
        }
    }

    /**
     * Entries have the form "name" or "name:weight", and the weight defaults to 1 when there are
     * not exactly two parts. "sapling" stands for this log's sapling, and bad numbers, unknown or
     * non-item materials and weights of 0 or less are skipped. Repeated materials add up, so
     * "apple:3" and "APPLE" give a weight of 4.
     */
    private static Map<Material, Integer> luckyDrops(List<String> entries, Material logType) {
        Map<Material, Integer> weights = new HashMap<>();
        for (String entry : entries) {
            String[] parts = entry.split(":");

            String name = parts[0].trim();
            Material item = name.equalsIgnoreCase("sapling") ? sapling(logType) : Material.matchMaterial(name);

            int weight;
            try {
                weight = parts.length == 2 ? Integer.parseInt(parts[1].trim()) : 1;
            } catch (NumberFormatException e) {
                continue;
            }

            if (item == null || !item.isItem() || weight <= 0) {
                continue;
            }
            weights.merge(item, weight, Integer::sum);
        }
        return weights;
    }

    @Nullable
    private Material luckyDrop() {
        int total = luckyDrops.values().stream().mapToInt(Integer::intValue).sum();
        if (total == 0) {
            return null;
        }

        int random = ThreadLocalRandom.current().nextInt(total);
        for (Map.Entry<Material, Integer> entry : luckyDrops.entrySet()) {
            random -= entry.getValue();
            if (random < 0) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Decays one batch and schedules the next for the following tick. The rustle sound plays at
     * most once per batch, and only animated cuts show particles and sound.
     */
    private void decay(int from, int leavesPerTick) {
        int to = Math.min(leaves.size(), from + leavesPerTick);
        boolean rustled = false;
        boolean particles = Effects.particles("effects.particles.leaves");

        for (Block leaf : leaves.subList(from, to)) {
            BlockData data = leaf.getBlockData();
            if (decayLeaf(leaf, null, true) && animated) {
                Location center = leaf.getLocation().add(0.5, 0.5, 0.5);

                if (particles) {
                    leaf.getWorld().spawnParticle(Particle.BLOCK, center, 6, 0.3, 0.3, 0.3, data);
                }
                if (!rustled) {
                    Effects.play(center, Effects.LEAVES, 0);
                    rustled = true;
                }
            }
        }

        if (to < leaves.size()) {
            TaskManager.regionLater(block.getLocation(), () -> decay(to, leavesPerTick), 1);
        }
    }

    /**
     * Vanilla-style leaves are kept when persistent, when checkDistance is on and their distance
     * is below 7, or when a LeavesDecayEvent is cancelled. Other leaf-like blocks are kept when
     * checkDistance is on and a log lies within 3 blocks. The lucky drop is rolled in percent on
     * each leaf that goes.
     */
    private boolean decayLeaf(Block leaf, @Nullable FallingTree tree, boolean checkDistance) {
        if (TaskManager.isFolia() && !TaskManager.owns(leaf)) {
            return false;
        }
        if (leaf.getBlockData() instanceof Leaves leaves) {
            if (leaves.isPersistent()) {
                return false;
            }
            if (checkDistance && leaves.getDistance() < LEAF_DISTANCE) {
                return false;
            }
            LeavesDecayEvent event = new LeavesDecayEvent(leaf);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                return false;
            }
        } else if (!TreeBlocks.isLeaves(leaf.getType()) || checkDistance && hasLogNearby(leaf)) {
            return false;
        }

        Material lucky = foresterLuck > 0 && ThreadLocalRandom.current().nextDouble(100) < foresterLuck ? luckyDrop() : null;

        if (tree == null) {
            // Without a tree the leaf drops its normal items where it stands; with a tree, its
            // drops and the lucky item go to the tree and the block is simply set to air.
            leaf.breakNaturally();
            if (lucky != null) {
                leaf.getWorld().dropItemNaturally(leaf.getLocation().add(0.5, 0.5, 0.5), new ItemStack(lucky));
            }
            return true;
        }

        for (ItemStack item : leaf.getDrops()) {
            tree.drop(leaf, item);
        }
        if (lucky != null) {
            tree.drop(leaf, new ItemStack(lucky));
        }
        leaf.setType(Material.AIR);
        return true;
    }

    /**
     * Looks through the 7x7x7 cube around the block for a log of any kind.
     */
    private boolean hasLogNearby(Block target) {
        for (int x = -3; x <= 3; x++) {
            for (int y = -3; y <= 3; y++) {
                for (int z = -3; z <= 3; z++) {
                    Block next = target.getRelative(x, y, z);
                    if (isInRange(next) && TreeBlocks.isAnyLog(next.getType())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The leaves that fall with the tree.
     */
    private List<Block> crown() {
        if (leaves.isEmpty()) {
            return List.of();
        }

        // Logs of other trees reachable through these leaves
        Set<Block> keepers = new HashSet<>();
        Map<Block, Integer> steps = new HashMap<>();
        Deque<Block> queue = new ArrayDeque<>();
        for (Block leaf : leaves) {
            steps.put(leaf, 0);
            queue.add(leaf);
        }
        while (!queue.isEmpty()) {
            Block current = queue.poll();
            int step = steps.get(current) + 1;

            for (BlockFace face : FACES) {
                Block next = current.getRelative(face);
                if (next.equals(block) || steps.containsKey(next) || !isInRange(next)) {
                    continue;
                }

                Material type = next.getType();
                if (TreeBlocks.isAnyLog(type)) {
                    keepers.add(next);
                } else if (step < 6 && TreeBlocks.isLeaves(type)) {
                    steps.put(next, step);
                    queue.add(next);
                }
            }
        }

        // Leaves still held by those logs stay
        Map<Block, Integer> distances = new HashMap<>();
        for (Block log : keepers) {
            for (BlockFace face : FACES) {
                Block next = log.getRelative(face);
                if (!distances.containsKey(next) && isInRange(next) && TreeBlocks.isLeaves(next.getType())) {
                    distances.put(next, 1);
                    queue.add(next);
                }
            }
        }

        while (!queue.isEmpty()) {
            Block current = queue.poll();
            int distance = distances.get(current) + 1;
            // Distances run from 1 next to a keeper log up to 6, so only leaves a living leaf
            // would keep are held back.
            if (distance >= LEAF_DISTANCE) {
                continue;
            }

            for (BlockFace face : FACES) {
                Block next = current.getRelative(face);
                if (!distances.containsKey(next) && isInRange(next) && TreeBlocks.isLeaves(next.getType())) {
                    distances.put(next, distance);
                    queue.add(next);
                }
            }
        }

        List<Block> crown = new ArrayList<>();
        for (Block leaf : leaves) {
            if (!distances.containsKey(leaf)) {
                crown.add(leaf);
            }
        }
        return crown;
    }
}
