package com.brisavel.woodcutter.woodcutting;

import com.brisavel.woodcutter.files.ConfigData;
import com.brisavel.woodcutter.utils.TaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One felled tree, rendered as block displays.
 *
 * The tree turns around a hinge at the stump. Three physics levels decide how it moves:
 *
 * <ul>
 *   <li>{@code simple} plays a few canned tilt steps and no collision check.</li>
 *   <li>{@code rigid} tips the tree until it hits something, then lets it bounce, slide
 *       and come to rest.</li>
 *   <li>{@code fall-apart} does the same and then breaks the tree into its logs when it
 *       hits, so the individual logs tumble and roll to a stop. Leaves burst into particles.</li>
 * </ul>
 *
 * With floating on water enabled, a tree that lands mostly in water floats instead of sinking.
 *
 * World access under Folia is only done for locations owned by the current region thread.
 */
final class FallingTree {

    private static final int MAX_LOGS = 400;

    /** Leaves are only animated while logs plus leaves stay within this. */
    private static final int MAX_BLOCKS = 1000;

    /**
     * Tilt steps in degrees for simple physics; the last one, 90, is lying flat.
     */
    private static final float[] ANGLES = {5f, 16f, 34f, 60f, 90f};

    /** Ticks between canned animation steps. */
    private static final int STEP_TICKS = 5;
    /**
     * Impact particles come from every n-th log, with n = logs / 40.
     */
    private static final int MAX_PARTICLES = 40;
    /**
     * Half-size of the box around each log centre that hit() searches.
     */
    private static final double HIT_RADIUS = 1.2;

    private static final int MAX_LIFT = 6;

    private static final double GRAVITY = 0.08;

    /**
     * Angular speed cap in radians per tick, about 20°.
     */
    private static final double MAX_SPEED = 0.35;

    /** Largest tip angle the tree may reach. */
    private static final double MAX_ANGLE = Math.toRadians(150);

    /** Larger trees sample every n-th log for collision, with n = logs / MAX_PROBES. */
    private static final int MAX_PROBES = 160;

    /** Simulation ticks before a toppling tree is forced to the ground. */
    private static final int MAX_TICKS = 200;

    /** Ticks the tree has to be resting before it is landed. */
    private static final int REST_TICKS = 10;

    /**
     * How long a tree can keep floating before it is landed anyway. A floating tree never
     * touches the ground, so it would otherwise never come to rest.
     */
    private static final int FLOAT_TICKS = 60;

    /** Ticks after breaking apart before the logs are landed, moving or not. */
    private static final int APART_TICKS = 40;

    /** How far below a log's centre the collision check looks, so it rests on what it lands on. */
    private static final float BOTTOM = 0.45f;

    /** Trees falling right now. */
    private static final Set<FallingTree> FALLING = ConcurrentHashMap.newKeySet();

    /** How a felled tree moves. */
    enum Physics {
        SIMPLE, RIGID, FALL_APART;

        static Physics of(String value) {
            // The value must not be null. Case is ignored, '_' equals '-', and anything unknown
            // falls back to RIGID.
            return switch (value.trim().toLowerCase(Locale.ROOT).replace('_', '-')) {
                case "simple", "legacy" -> SIMPLE;
                case "fall-apart", "apart" -> FALL_APART;
                default -> RIGID;
            };
        }
    }

    /** Where the tree goes when it comes down. */
    enum Direction {
        /** Directly away from the felling player. The default. */
        AWAY,
        /** The way the player is looking. */
        FACING,
        /** Downhill, found by sampling the terrain around the stump. */
        SLOPE,
        /** Any direction. */
        RANDOM;

        static Direction of(String value) {
            // Same rules, with AWAY as the fallback.
            return switch (value.trim().toLowerCase(Locale.ROOT).replace('_', '-')) {
                case "facing", "looking" -> FACING;
                case "slope", "down-slope", "downhill" -> SLOPE;
                case "random" -> RANDOM;
                default -> AWAY;
            };
        }
    }

    /** Tunables for one fell, read from the config. */
    record Settings(Physics physics, Direction direction, boolean floatOnWater, int updateInterval,
                    @Nullable Color glow, boolean knockback, double damage) {

        static final Settings SIMPLE = new Settings(Physics.SIMPLE, Direction.AWAY, false, 1, null, false, 0);

        private static final int MAX_UPDATE_INTERVAL = 10;

        static Settings of(ConfigData config) {
            // The interval is clamped to 1..10, so ticks % interval never divides by zero.
            // Negative damage becomes 0.
            return new Settings(
                    Physics.of(config.getString("animation.topple.physics")),
                    Direction.of(config.getString("animation.topple.direction")),
                    config.getBoolean("animation.topple.float-on-water"),
                    Math.max(1, Math.min(MAX_UPDATE_INTERVAL, config.getInt("animation.topple.update-interval"))),
                    color(config.getString("animation.topple.glow")),
                    config.getBoolean("animation.topple.knockback"),
                    Math.max(0, config.getDouble("animation.topple.damage")));
        }

        /** A hex colour (with or without the #) or "true" for a white outline. */
        static @Nullable Color color(String value) {
            // The value must not be null. Empty or "false" means no glow. Only six hex digits are
            // accepted, so "#ff8800" gives 0xFF8800 and shorter or longer forms give no glow.
            value = value.trim().toLowerCase(Locale.ROOT);
            if (value.isEmpty() || value.equals("false")) return null;
            if (value.equals("true")) return Color.WHITE;
            if (value.startsWith("#")) value = value.substring(1);
            try {
                return value.length() == 6 ? Color.fromRGB(Integer.parseInt(value, 16)) : null;
            } catch (NumberFormatException unused) {
                return null;
            }
        }
    }

    private final Settings settings;
    private final Location pivot;
    private final Player player;
    /** Horizontal fall direction, unit length. */
    private final Vector direction;
    /** Rotation axis for toppling, perpendicular to {@link #direction}. */
    private final Vector3f axis;
    private final List<Log> logs = new ArrayList<>();

    /** Leaf blocks snapshotted at detect time. Animated along with the logs when the tree is small enough. */
    private final List<Log> leaves = new ArrayList<>();
    private final List<Drop> drops = new ArrayList<>();
    private final List<Piece> pieces = new ArrayList<>();
    /**
     * Keyed by block-corner location, the same keys that center(Location) looks up.
     */
    private final Map<Location, Piece> piecesByBlock = new HashMap<>();
    private final List<Vector3f> probes = new ArrayList<>();

    /** The point the tree turns around. Equals the pivot for simple physics. */
    private Location hinge;

    private boolean landed;

    // --- physics state, touched only on the hinge's region thread ---
    private Phase phase = Phase.TIPPING;

    /** Tip angle around the hinge. */
    private double angle;

    /**
     * Angular speed in radians per tick; negative while rebounding.
     */
    private double speed;

    /** Translation of the whole tree once it slides. */
    private final Vector3f shift = new Vector3f();
    /** Linear velocity of the sliding tree. */
    private final Vector3f velocity = new Vector3f();
    private double length = 3;

    private int ticks;
    /**
     * Shared between tipping and sliding.
     */
    private int bounces;
    private int resting;

    /** Ticks the tree has been sliding in water. */
    private int floating;

    private int apartTicks;
    private boolean impacted;

    /** Whether the splash effect has been played already. */
    private boolean splashed;

    FallingTree(Block stump, Player player) {
        this(stump, player, Settings.SIMPLE, 0);
    }

    FallingTree(Block stump, Player player, Settings settings, int height) {
        this.settings = settings;
        this.pivot = new Location(stump.getWorld(), stump.getX() + 0.5, stump.getY(), stump.getZ() + 0.5);
        this.hinge = pivot;
        this.player = player;
        this.direction = direction(settings.direction(), stump, player, height);
        // (dz, 0, −dx) is the fall direction turned a quarter turn about y. A positive angle about
        // it tips +y toward the direction: at a small θ, up moves by θ·(dx, 0, dz).
        this.axis = new Vector3f((float) direction.getZ(), 0, (float) -direction.getX());
    }

    /** The horizontal direction, unit length, the tree is going to fall in. */
    static Vector direction(Direction mode, Block stump, Player player, int height) {
        Location origin = new Location(stump.getWorld(), stump.getX() + 0.5, stump.getY(), stump.getZ() + 0.5);
        // If the player stands within 0.1 block of the stump centre, the look direction is used,
        // then +x.
        Vector away = origin.toVector().subtract(player.getLocation().toVector()).setY(0);
        if (away.lengthSquared() < 0.01) {
            away = player.getLocation().getDirection().setY(0);
        }
        if (away.lengthSquared() < 0.01) {
            away = new Vector(1, 0, 0);
        }
        away = away.normalize();

        return switch (mode) {
            case AWAY -> away;
            case FACING -> {
                Vector facing = player.getLocation().getDirection().setY(0);
                yield facing.lengthSquared() < 0.01 ? away : facing.normalize();
            }
            case SLOPE -> slope(stump, away, height);
            case RANDOM -> {
                double radians = ThreadLocalRandom.current().nextDouble(Math.PI * 2);
                yield new Vector(Math.cos(radians), 0, Math.sin(radians));
            }
        };
    }

    /**
     * The direction in which the ground slopes down around the stump, sampled in eight
     * directions. On flat ground the direction away from the player is preferred.
     */
    private static Vector slope(Block stump, Vector away, int height) {
        World world = stump.getWorld();
        // Reach is clamped to 4..12, sampling every 2 blocks. Height 9 samples at 2, 4, 6 and 8.
        // There are always at least 2 samples, so the average never divides by zero.
        int maxReach = Math.max(4, Math.min(12, height));

        Vector best = away;
        double bestDelta = Double.MAX_VALUE;
        for (int i = 0; i < 8; i++) {
            double radians = Math.toRadians(i * 45);
            Vector candidate = new Vector(Math.cos(radians), 0, Math.sin(radians));

            // Average ground height along the fall line.
            double ahead = 0;
            int samples = 0;
            for (int reach = 2; reach <= maxReach; reach += 2) {
                double sampleX = stump.getX() + 0.5 + candidate.getX() * reach;
                double sampleZ = stump.getZ() + 0.5 + candidate.getZ() * reach;
                ahead += ground(world, sampleX, sampleZ, stump.getY() + 3, stump.getY() - 12);
                samples++;
            }
            ahead /= samples;

            // Honor the slope, prefer the player's direction on flat ground.
            double delta = ahead - 0.1 * candidate.dot(away);
            if (delta < bestDelta) {
                bestDelta = delta;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Returns the y of the first solid block that isn't a leaf or log. An unowned cell returns
     * top, so that direction looks high and loses.
     */
    private static int ground(World world, double x, double z, int top, int bottom) {
        for (int y = top; y > bottom; y--) {
            Location location = new Location(world, x, y, z);
            if (TaskManager.isFolia() && !TaskManager.owns(location)) return top;
            if (y < world.getMinHeight()) return y;
            if (y >= world.getMaxHeight()) continue;
            Material type = location.getBlock().getType();
            if (type.isSolid() && !Tag.LEAVES.isTagged(type) && !Tag.LOGS.isTagged(type)) return y;
        }
        return bottom;
    }

    void add(Block block, BlockData data) {
        logs.add(new Log(block.getLocation().clone(), data));
    }

    void addLeaf(Block block, BlockData data) {
        leaves.add(new Log(block.getLocation().clone(), data));
    }

    /** Drops the item where the block lands, or right away if the tree has already landed. */
    void drop(Block from, ItemStack item) {
        if (landed) {
            dropAt(from.getLocation().clone().add(0.5, 0.5, 0.5), item);
        } else {
            drops.add(new Drop(from.getLocation().clone(), item));
        }
    }

    /** Returns false if the tree is too small or too large to be animated. */
    boolean start() {
        // Trees with fewer than 2 or more than 400 logs are not animated. Queued drops go out
        // where they were cut, and later drops go out right away.
        if (logs.size() < 2 || logs.size() > MAX_LOGS) {
            dropWhereTheyWere();
            return false;
        }

        World world = pivot.getWorld();
        // Simple physics turns around the stump itself, the others around the front of the base.
        if (settings.physics() != Physics.SIMPLE) hinge = hinge();

        // Leaves only while the whole tree stays within the block cap.
        List<Log> blocks = new ArrayList<>(logs);
        // Leaves go after logs, so an index below logs.size() marks a log piece.
        if (logs.size() + leaves.size() <= MAX_BLOCKS) blocks.addAll(leaves);

        for (int i = 0; i < blocks.size(); i++) {
            Log block = blocks.get(i);
            // Blocks in a region owned by another thread get no display.
            if (TaskManager.isFolia() && !TaskManager.owns(block.location())) continue;
            BlockDisplay display = world.spawn(block.location(), BlockDisplay.class, entity -> {
                entity.setBlock(block.data());
                // Non-persistent displays are not saved with the chunk.
                entity.setPersistent(false);
                if (settings.glow() != null) {
                    entity.setGlowing(true);
                    entity.setGlowColorOverride(settings.glow());
                }
            });

            Piece piece = new Piece(display, block, offset(block.location()), i < logs.size());
            pieces.add(piece);
            piecesByBlock.put(block.location(), piece);
        }

        // Collision probes along the trunk; the highest one sets the lever length.
        int step = Math.max(1, logs.size() / MAX_PROBES);
        for (int i = 0; i < logs.size(); i += step) {
            Vector3f relative = offset(logs.get(i).location()).add(0.5f, 0.5f, 0.5f);
            probes.add(relative);
            length = Math.max(length, relative.y);
        }

        FALLING.add(this);
        Effects.play(pivot, Effects.CREAK, 0);

        if (settings.physics() == Physics.SIMPLE) {
            TaskManager.regionLater(pivot, () -> step(0), 2L);
        } else {
            TaskManager.regionLater(pivot, this::tick, 2L);
        }
        return true;
    }

    /** The stump plus the furthest base log near it, projected onto the fall direction. */
    private Location hinge() {
        double reach = 0;
        for (Log log : logs) {
            Location point = log.location();
            if (point.getBlockY() != pivot.getBlockY()) continue;
            Vector from = point.clone().add(0.5, 0, 0.5).toVector().subtract(pivot.toVector());
            if (from.lengthSquared() > 2.5) continue;
            reach = Math.max(reach, from.dot(direction));
        }
        // Half a block past the front of the base.
        return pivot.clone().add(direction.clone().multiply(reach + 0.5));
    }

    private Vector3f offset(Location block) {
        return block.toVector().subtract(hinge.toVector()).toVector3f();
    }

    /** Ends every falling tree at once, dropping the items where the blocks were cut. */
    static void landAll() {
        // Landed stops every scheduled step at its first check. Items go out at their cut spots,
        // not where blocks ended up.
        for (FallingTree tree : FALLING) {
            tree.landed = true;
            tree.dropWhereTheyWere();
            tree.removeDisplays();
        }
        FALLING.clear();
    }

    private void dropWhereTheyWere() {
        landed = true;
        for (Drop drop : drops) {
            dropAt(drop.location().clone().add(0.5, 0.5, 0.5), drop.item());
        }
        drops.clear();
    }

    private void removeDisplays() {
        for (Piece piece : pieces) {
            BlockDisplay display = piece.display;
            // Displays are removed only by the thread that owns them.
            if (display.isValid() && TaskManager.owns(display)) display.remove();
        }
    }

    private void step(int index) {
        if (landed) return;

        // Simple physics jumps between canned angles and lets the client blend each step over
        // STEP_TICKS. Five steps take 25 ticks after the 2-tick start.
        this.angle = (float) Math.toRadians(ANGLES[index]);
        send(STEP_TICKS);

        if (index + 1 < ANGLES.length) {
            TaskManager.regionLater(pivot, () -> step(index + 1), STEP_TICKS);
        } else {
            // Last step is lying flat, land once it has been reached.
            TaskManager.regionLater(pivot, this::land, STEP_TICKS);
        }
    }

    /** Rotation about the fall axis, so the top leans toward the fall direction. */
    private Quaternionf rotation(double angle) {
        return new Quaternionf().fromAxisAngleRad(this.axis.x, this.axis.y, this.axis.z, (float) angle);
    }

    /** Where a block at {@code log} ends up once the tree is lying flat. */
    Location landing(Location log) {
        Vector3f rotated = rotation(Math.toRadians(90))
                .transform(log.toVector().subtract(pivot.toVector()).toVector3f().add(0.5f, 0.5f, 0.5f));
        return pivot.clone().add(rotated.x, rotated.y, rotated.z);
    }

    // ========================================================================================================
    // Rigid physics.

    private void tick() {
        if (landed) return;

        ticks++;

        switch (phase) {
            case TIPPING -> tip();
            case SLIDING -> slide();
            case APART -> tumble();
            default -> { }
        }
        // A phase may have landed the tree, which ends the schedule.
        if (landed) return;

        // With interval 3, the pose goes out at ticks 3, 6, 9… and each send blends over 3 ticks.
        if (ticks % settings.updateInterval() == 0) send(settings.updateInterval());

        // Ticks count across every phase, so after 200 the tree lands whatever it is doing.
        if (ticks >= MAX_TICKS) land();
        else TaskManager.regionLater(hinge, this::tick, 1L);
    }

    private void tip() {
        // Pick up a little more angular speed.
        double acceleration = 0.12 / length * Math.sin(Math.max(angle, 0.03));
        speed = Math.min(MAX_SPEED, speed + acceleration);

        double proposed = Math.min(MAX_ANGLE, angle + speed);
        // The wet part is judged where it will be.
        int wet = wet(proposed, shift);
        if (wet > 0) {
            splash();
            speed *= 0.8;
        }
        boolean blocked = collides(proposed, shift);
        // Mostly in water: stop tipping and let it float.
        boolean submerged = wet * 3 >= probes.size();
        if (blocked || submerged || proposed >= MAX_ANGLE) {
            // The trunk stops at the obstacle instead of driving through. Bisect to just short of contact.
            angle = blocked ? contact(angle, proposed) : proposed;

            if (blocked && !impacted) impact();

            if (blocked && settings.physics() == Physics.FALL_APART) {
                breakApart();
                return;
            }

            // Up to two rebounds, reversed at 30%. The negative speed tips the tree back until
            // acceleration turns it around, while angle stays at the contact.
            if (blocked && speed > 0.06 && bounces < 2) {
                bounces++;
                speed = -speed * 0.3;
                return;
            }

            // Hand the remaining momentum over to a slide along the fall direction.
            float slideSpeed = (float) (Math.max(0, speed) * length * 0.25);
            velocity.set((float) (direction.getX() * slideSpeed), 0, (float) (direction.getZ() * slideSpeed));
            speed = 0;
            phase = Phase.SLIDING;
            return;
        }

        angle = proposed;
        fallingLeaves();
    }

    /** Leaf particles dropping from the crown while it tips. */
    private void fallingLeaves() {
        if (leaves.isEmpty() || ticks % 2 != 0) return;
        if (!Effects.particles("effects.particles.falling-leaves")) return;

        // Leaves drop from the moving part of the tree, not from under the stump.
        List<Piece> falling = pieces.stream().filter(entry -> !entry.log).toList();
        if (falling.isEmpty()) return;

        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int i = 0; i < 2; i++) {
            Piece piece = falling.get(random.nextInt(falling.size()));
            hinge.getWorld().spawnParticle(Particle.BLOCK, center(piece), 2,
                    0.4, 0.4, 0.4, piece.data);
        }
    }

    /** Bisects the tip angle to the last angle on this side of the contact. */
    private double contact(double low, double high) {
        for (int i = 0; i < 6; i++) {
            double mid = (low + high) / 2;
            if (collides(mid, shift)) high = mid;
            else low = mid;
        }
        return low;
    }

    private void slide() {
        int wet = wet(angle, shift);
        if (wet > 0) {
            splash();
            floating++;
            // At least half the probes wet lifts the tree slightly; fewer lets it sink slowly.
            velocity.y = velocity.y * 0.6f + (wet * 2 >= probes.size() ? 0.03f : -0.01f);
            velocity.x *= 0.9f;
            velocity.z *= 0.9f;
        } else {
            velocity.y = Math.max(-1f, velocity.y - 0.06f);
        }

        // Vertical first.
        boolean supported = false;
        // Vertical motion is resolved before horizontal, so touching the ground doesn't cancel the
        // slide. Only a rise or fall into a block counts as support; hitting something while
        // rising does not.
        Vector3f next = new Vector3f(shift).add(0, velocity.y, 0);
        if (collides(angle, next)) {
            supported = velocity.y <= 0;
            if (!impacted && velocity.y < -0.2f) impact();
            // Bounces are shared with tipping, so tipping rebounds leave fewer here. A fall at
            // −0.5 comes back at +0.125.
            if (velocity.y < -0.3f && bounces < 3) {
                bounces++;
                velocity.y = -velocity.y * 0.25f;
            } else {
                velocity.y = 0;
            }
        } else {
            shift.set(next);
        }

        // Then horizontal, never into a block.
        next = new Vector3f(shift).add(velocity.x, 0, velocity.z);
        if (collides(angle, next)) {
            velocity.x = 0;
            velocity.z = 0;
        } else {
            shift.set(next);
        }

        // Ground friction.
        if (supported) {
            velocity.x *= 0.6f;
            velocity.z *= 0.6f;
        }

        // 0.0004 is 0.02² blocks per tick. Resting resets on any motion, so landing needs 10
        // still, dry ticks in a row. Floating is never reset, so 60 wet ticks in total end it.
        boolean still = velocity.lengthSquared() < 0.0004f && (supported || wet > 0);
        resting = still ? resting + 1 : 0;
        // A tree that stays in water is never going to come to rest by itself.
        if ((wet == 0 && resting >= REST_TICKS) || floating >= FLOAT_TICKS) land();
    }

    // ========================================================================================================
    // Fall apart. Each log moves on its own.

    private void breakApart() {
        phase = Phase.APART;

        Quaternionf rotation = rotation(angle);
        ThreadLocalRandom random = ThreadLocalRandom.current();
        World world = hinge.getWorld();
        boolean puff = Effects.particles("effects.particles.leaves");
        int count = 0;

        for (Piece piece : pieces) {
            Vector3f position = rotation.transform(new Vector3f(piece.offset).add(0.5f, 0.5f, 0.5f));
            // Leaves don't tumble. Burst them in a puff and pull the displays.
            if (!piece.log) {
                // Count only rises while puffs are on, so the 1st, 4th, 7th… leaf bursts.
                if (puff && count++ % 3 == 0) {
                    world.spawnParticle(Particle.BLOCK, world(position.add(shift)), 4, 0.3, 0.3, 0.3, piece.data);
                }
                BlockDisplay display = piece.display;
                if (display.isValid() && TaskManager.owns(display)) display.remove();
                continue;
            }

            // Throw each log off in the direction it was already moving: tangential to its own
            // rotation around the hinge, plus some scatter and an upward pop.
            Vector3f tangential = new Vector3f(axis).cross(position).mul((float) speed * 0.35f);
            piece.center = position.add(shift);
            piece.velocity = tangential.add(
                    (float) random.nextDouble(-0.06, 0.06),
                    (float) random.nextDouble(0.02, 0.14),
                    (float) random.nextDouble(-0.06, 0.06));
            // Each log gets its own copy, so spinning one never turns the others.
            piece.rotation = new Quaternionf(rotation);
            // A normalized Gaussian vector points uniformly in any direction. The near-zero
            // fallback avoids normalizing a zero vector.
            piece.spinAxis = new Vector3f(
                    (float) random.nextGaussian(),
                    (float) random.nextGaussian(),
                    (float) random.nextGaussian());
            if (piece.spinAxis.lengthSquared() < 0.001f) piece.spinAxis.set(0, 1, 0);
            piece.spinAxis.normalize();
            piece.spin = (float) random.nextDouble(0.05, 0.25);
        }
    }

    private void tumble() {
        apartTicks++;
        boolean moving = false;

        for (Piece piece : pieces) {
            if (piece.center == null) continue;

            if (piece.still) continue;

            Vector3f center = piece.center;
            Vector3f velocity = piece.velocity;

            // isWater takes hinge-relative coordinates and adds the hinge itself. isObstacle below
            // takes world coordinates. Center is hinge-relative, so only the obstacle checks add
            // the hinge.
            boolean wet = settings.floatOnWater() && isWater(center.x, center.y, center.z);
            if (wet) {
                splash();
                // A wet log always rises, so logs float whatever the depth.
                velocity.y = velocity.y * 0.5f + 0.03f;
                velocity.x *= 0.9f;
                velocity.z *= 0.9f;
            } else {
                velocity.y = Math.max(-1f, velocity.y - 0.06f);
            }

            boolean supported = false;
            double worldX = hinge.getX() + center.x;
            double worldY = hinge.getY() + center.y;
            double worldZ = hinge.getZ() + center.z;

            // Vertical then horizontal, same as the whole tree, so logs slide along the ground instead
            // of embedding themselves in it.
            if (isObstacle(worldX, worldY + velocity.y - BOTTOM, worldZ)) {
                supported = velocity.y <= 0;
                // Only a fall faster than 0.15 bounces, keeping 30%. Any vertical contact also
                // brakes sliding and spin.
                velocity.y = velocity.y < -0.15f ? -velocity.y * 0.3f : 0;
                velocity.x *= 0.6f;
                velocity.z *= 0.6f;
                piece.spin *= 0.6f;
            } else {
                center.y += velocity.y;
            }

            // The horizontal check uses the already updated height. A blocked log bounces back at
            // 30% instead of stopping.
            if (isObstacle(worldX + velocity.x, hinge.getY() + center.y, worldZ + velocity.z)) {
                velocity.x *= -0.3f;
                velocity.z *= -0.3f;
            } else {
                center.x += velocity.x;
                center.z += velocity.z;
            }

            // Spin only decays on ground contact and stops being applied below 0.01 rad/tick.
            if (piece.spin > 0.01f) {
                // Premultiplying spins about the fixed world axis, after the current orientation.
                piece.rotation = new Quaternionf().fromAxisAngleRad(piece.spinAxis, piece.spin).mul(piece.rotation);
            }

            // Once still, a piece is skipped for good, even if the ground under it changes.
            piece.still = (supported || wet) && velocity.lengthSquared() < 0.0004f;
            moving |= !piece.still;
        }

        // Force the settle after a while even if something is still rolling, the animation has to end.
        if (apartTicks >= APART_TICKS || (!moving && apartTicks >= REST_TICKS)) land();
    }

    // ========================================================================================================
    // Transform pipeline.

    /** Pushes the current pose to every display, interpolated over {@code interpolation} ticks. */
    private void send(int interpolation) {
        // Each display stays at the block corner it was spawned at, so the translation is the
        // target corner minus offset. An attached block's corner goes to hinge + R·offset + shift,
        // which gives R·offset + shift − offset. The left rotation then turns the model about that
        // corner, so the tree stays rigid.
        Quaternionf rotation = rotation(angle);
        for (Piece piece : pieces) {
            BlockDisplay display = piece.display;
            if (!display.isValid() || !TaskManager.owns(display)) continue;

            Vector3f translation;
            Quaternionf turned;
            if (piece.center != null) {
                // Broken off and tumbling. The transformation rotates about the display origin,
                // not its centre, so compensate for where the block sits inside the cell.
                Vector3f halfTurned = piece.rotation.transform(new Vector3f(0.5f, 0.5f, 0.5f));
                // A tumbling log's corner is its centre minus its rotated half-cube. Offset is
                // subtracted again because the entity itself never moved.
                translation = new Vector3f(piece.center).sub(halfTurned).sub(piece.offset);
                turned = piece.rotation;
            } else {
                translation = rotation.transform(new Vector3f(piece.offset)).add(shift).sub(piece.offset);
                turned = rotation;
            }

            // A delay of zero starts the blend at once. The duration equals the gap until the next
            // send, so the motion stays continuous.
            display.setInterpolationDelay(0);
            display.setInterpolationDuration(interpolation);
            display.setTransformation(new Transformation(
                    translation,
                    turned,
                    new Vector3f(1, 1, 1),
                    new Quaternionf()));
        }
    }

    // ========================================================================================================
    // Collision.

    /** Whether the rotated trunk touches any solid block at the given shift. */
    private boolean collides(double angle, Vector3f shift) {
        Quaternionf rotation = rotation(angle);
        for (Vector3f probe : probes) {
            Vector3f point = rotation.transform(new Vector3f(probe)).add(shift);
            if (isObstacle(hinge.getX() + point.x, hinge.getY() + point.y - BOTTOM, hinge.getZ() + point.z)) {
                return true;
            }
        }
        return false;
    }

    /** How many sampled logs are in water when the trunk sits at the given position. */
    private int wet(double angle, Vector3f shift) {
        // Without floating, wet is always 0, so submerged can't trigger. Water isn't solid, so the
        // tree sinks through it.
        if (!settings.floatOnWater()) return 0;
        Quaternionf rotation = rotation(angle);
        int wet = 0;
        for (Vector3f probe : probes) {
            Vector3f point = rotation.transform(new Vector3f(probe)).add(shift);
            if (isWater(point.x, point.y, point.z)) wet++;
        }
        return wet;
    }

    /** Water, bubble columns, seagrass, kelp and waterlogged blocks. */
    private boolean isWater(float x, float y, float z) {
        Location location = world(new Vector3f(x, y, z));
        World world = location.getWorld();
        if (location.getY() < world.getMinHeight() || location.getY() >= world.getMaxHeight()) return false;
        if (TaskManager.isFolia() && !TaskManager.owns(location)) return false;

        Block block = location.getBlock();
        Material type = block.getType();
        if (type == Material.WATER || type == Material.BUBBLE_COLUMN
                || type.name().contains("SEAGRASS") || type.name().startsWith("KELP")) {
            return true;
        }
        return block.getBlockData() instanceof Waterlogged logged && logged.isWaterlogged();
    }

    /** Solid blocks stop the tree; leaves are fallen through. */
    private boolean isObstacle(double x, double y, double z) {
        World world = hinge.getWorld();
        // Under the world is solid, past the top is air.
        if (y < world.getMinHeight()) return true;
        if (y >= world.getMaxHeight()) return false;

        // The stump cell itself never blocks.
        Location location = new Location(world, x, y, z);
        // Probes near the base sit in or sweep through the stump cell. Whatever stands there must
        // not hold the trunk up.
        if (location.getBlockX() == pivot.getBlockX()
                && location.getBlockY() == pivot.getBlockY()
                && location.getBlockZ() == pivot.getBlockZ()) {
            return false;
        }

        // Blocks in a region owned by another thread can't be read here, so treat them as walls.
        if (TaskManager.isFolia() && !TaskManager.owns(location)) return true;

        Material type = location.getBlock().getType();
        // Unlike ground(), logs of other trees do block here.
        return type.isSolid() && !Tag.LEAVES.isTagged(type);
    }

    // ========================================================================================================

    /** Hinge-local to world. */
    private Location world(Vector3f offset) {
        return hinge.clone().add(offset.x, offset.y, offset.z);
    }

    /** A piece's current world position, whether it is moving with the tree or tumbling on its own. */
    private Location center(Piece piece) {
        if (piece.center != null) return world(piece.center);
        return world(rotation(angle).transform(new Vector3f(piece.offset).add(0.5f, 0.5f, 0.5f)).add(shift));
    }

    /**
     * Current world centre of the block snapshotted at {@code block}. Simple physics uses
     * where the block ends up lying flat.
     */
    private Location center(Location block) {
        if (settings.physics() == Physics.SIMPLE) return landing(block);
        Piece piece = piecesByBlock.get(block);
        // Blocks without a piece follow the rigid pose. A broken-off log uses its own tumbling
        // centre.
        return piece != null ? center(piece) : world(rotation(angle).transform(offset(block).add(0.5f, 0.5f, 0.5f)).add(shift));
    }

    // ========================================================================================================
    // Effects.

    private void splash() {
        if (splashed) return;
        splashed = true;

        Location at = middle();
        Effects.play(at, Effects.SPLASH, 0);
        if (Effects.particles("effects.particles.impact")) {
            at.getWorld().spawnParticle(Particle.SPLASH, at, 40, 1.5, 0.3, 1.5);
        }
    }

    private Location middle() {
        if (logs.isEmpty()) return hinge.clone();
        // The middle log in list order stands for the middle of the tree.
        return center(logs.get(logs.size() / 2).location());
    }

    /** On the first hard contact, or on landing for {@code simple}, which has no contact. */
    private void impact() {
        impacted = true;
        World world = hinge.getWorld();

        if (Effects.particles("effects.particles.impact")) {
            // For example, 100 logs give step 2 and 50 bursts.
            int step = Math.max(1, logs.size() / MAX_PARTICLES);
            for (int i = 0; i < logs.size(); i += step) {
                Location at = center(logs.get(i).location());
                world.spawnParticle(Particle.BLOCK, at, 12, 0.3, 0.2, 0.3, logs.get(i).data());

                Block under = at.clone().subtract(0, 1, 0).getBlock();
                if ((!TaskManager.isFolia() || TaskManager.owns(under)) && under.getType().isSolid()) {
                    world.spawnParticle(Particle.BLOCK, at.clone().subtract(0, 0.4, 0),
                            6, 0.4, 0.1, 0.4, under.getBlockData());
                }
            }
        }

        Effects.play(middle(), Effects.IMPACT, 0);
        if (settings.knockback() || settings.damage() > 0) hit();
    }

    private void land() {
        // Landing runs once; later calls return at once.
        if (landed) return;
        landed = true;
        FALLING.remove(this);

        if (settings.physics() == Physics.SIMPLE) {
            impact();
        } else if (Effects.particles("effects.particles.impact")) {
            World world = hinge.getWorld();
            int step = Math.max(1, logs.size() / MAX_PARTICLES);
            for (int i = 0; i < logs.size(); i += step) {
                world.spawnParticle(Particle.BLOCK, center(logs.get(i).location()), 6,
                        0.3, 0.3, 0.3, logs.get(i).data());
            }
        }

        for (Drop drop : drops) {
            dropAt(center(drop.location()), drop.item());
        }
        drops.clear();
        removeDisplays();
    }

    private void hit() {
        // A set, so an entity near several logs is struck only once.
        Set<LivingEntity> struck = new HashSet<>();
        for (Log log : logs) {
            Location at = center(log.location());
            if (TaskManager.isFolia() && !TaskManager.owns(at)) continue;
            for (Entity entity : at.getWorld().getNearbyEntities(at, HIT_RADIUS, HIT_RADIUS, HIT_RADIUS)) {
                // Never the felling player or armor stands.
                if (entity instanceof LivingEntity living && !entity.equals(player) && !(entity instanceof ArmorStand)) {
                    struck.add(living);
                }
            }
        }

        for (LivingEntity target : struck) {
            // Only entities owned by this region thread.
            if (TaskManager.isFolia() && !TaskManager.owns(target)) continue;
            if (settings.damage() > 0) {
                target.damage(settings.damage(), player);
                // A killed target gets no knockback.
                if (target.isDead()) continue;
            }
            if (settings.knockback()) {
                // 0.7 along the fall plus 0.35 up, added to the existing velocity.
                Vector push = direction.clone().multiply(0.7).setY(0.35);
                target.setVelocity(target.getVelocity().add(push));
            }
        }
    }

    private static void dropAt(Location location, ItemStack item) {
        World world = location.getWorld();
        // A log can come to rest in a neighbouring region; hand the drop to the thread owning that spot.
        if (TaskManager.isFolia() && !TaskManager.owns(location)) {
            // Rescheduled on the region that owns the spot until it can be dropped there.
            TaskManager.regionLater(location, () -> dropAt(location, item), 1L);
            return;
        }
        Location above = location.clone();
        // Never inside solid.
        for (int i = 0; i < 6 && above.getBlock().getType().isSolid() && above.getY() < world.getMaxHeight() - 1; i++) {
            above.add(0, 1, 0);
        }
        world.dropItemNaturally(above, item);
    }

    private enum Phase {TIPPING, SLIDING, APART}

    private record Log(Location location, BlockData data) { }

    /** A drop waiting for the tree to land, rather than landing at the moment of the cut. */
    private record Drop(Location location, ItemStack item) { }

    /** A display and the block it shows. Carries its own state once it breaks off the tree. */
    private static final class Piece {

        final BlockDisplay display;
        final BlockData data;

        /** Offset from the hinge, in blocks, at felling time. */
        final Vector3f offset;

        /** False for leaves. */
        final boolean log;

        /** Hinge-relative position once the log has broken off, or null while attached to the tree. */
        @Nullable Vector3f center;
        Vector3f velocity = new Vector3f();
        Quaternionf rotation = new Quaternionf();
        Vector3f spinAxis = new Vector3f(0, 1, 0);
        float spin;
        boolean still;

        Piece(BlockDisplay display, Log block, Vector3f offset, boolean log) {
            this.display = display;
            this.data = block.data();
            this.offset = offset;
            this.log = log;
        }
    }
}
