// Stand-in for a real client and world editing: the console's host lines (starting with '@') act for players and the world.
package standin;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Beehive;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public final class HostCommands {

    private static final String HELP = String.join("\n",
            "@join <name> [op]  @quit <name>  @op <name> [true|false]  @perm <name> <permission> [true|false]",
            "@as <name> <command line>  @tp <name> <x> <y> <z>  @look <name> <x> <y> <z>  @sneak <name> [on|off]  @gamemode <name> <mode>",
            "@hold <name> <material>  @give <name> <material> [amount]  @inv <name>  @click <name> <slot> [right]",
            "@tree <x> <y> <z> [" + String.join("|", WorldHost.WOODS) + "] [height]  @set <x> <y> <z> <material> [bees]",
            "@block <x> <y> <z>  @place <name> <x> <y> <z> <material>  @break <name> <x> <y> <z>  @grow <x> <y> <z>",
            "@hit <name> <x> <y> <z>  @abort <name> <x> <y> <z>  @pickup <name>  @tick [n]  @entities  @told <name>");

    private HostCommands() {
    }

    public static void run(Server server, String line) {
        // The leading '@' is cut off, so "@tp Alex 1 2 3" gives args ["tp", "Alex", "1", "2",
        // "3"], with the command at index 0 and its operands from index 1.
        String[] args = line.trim().substring(1).trim().split("\\s+");
        String command = args[0].toLowerCase(Locale.ROOT);
        try {
            execute(server, command, args);
        } catch (RuntimeException e) {
            // Errors are printed rather than thrown. A missing operand, as in "@tp Alex", and a
            // non-number, as in "@tp Alex a b c" (NumberFormatException is an
            // IllegalArgumentException), both print the usage text.
            System.out.println("@" + command + ": " + (e instanceof IllegalArgumentException || e instanceof IndexOutOfBoundsException
                    ? "bad input (" + e.getMessage() + "); usage:\n" + HELP : "failed: " + e));
        }
    }

    private static void execute(Server server, String command, String[] args) {
        World world = server.getWorlds().get(0);
        switch (command) {
            case "join" -> {
                Player player = server.join(args[1]);
                if (args.length > 2 && args[2].equalsIgnoreCase("op")) {
                    player.setOp(true);
                }
                System.out.println(player.getName() + " joined at " + player.getLocation() + (player.isOp() ? " as op" : ""));
            }
            case "quit" -> {
                Player player = player(server, args[1]);
                server.quit(player);
                System.out.println(player.getName() + " left");
            }
            case "op" -> {
                Player player = player(server, args[1]);
                player.setOp(args.length < 3 || Boolean.parseBoolean(args[2]));
                System.out.println(player.getName() + " op: " + player.isOp());
            }
            case "perm" -> {
                Player player = player(server, args[1]);
                boolean value = args.length < 4 || Boolean.parseBoolean(args[3]);
                player.setPermission(args[2], value);
                System.out.println(player.getName() + " permission " + args[2] + " = " + value);
            }
            case "as" -> {
                Player player = player(server, args[1]);
                String commandLine = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
                // A leading slash is dropped, as a player would type it, because dispatchCommand
                // takes the line without one.
                commandLine = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
                System.out.println(player.getName() + " runs /" + commandLine);
                server.dispatchCommand(player, commandLine);
            }
            case "tree" -> {
                String wood = args.length > 4 ? args[4].toLowerCase(Locale.ROOT) : "oak";
                if (!WorldHost.WOODS.contains(wood)) {
                    throw new IllegalArgumentException("unknown wood " + wood);
                }
                int height = args.length > 5 ? Integer.parseInt(args[5]) : WorldHost.defaultHeight(wood);
                int x = Integer.parseInt(args[1]), y = Integer.parseInt(args[2]), z = Integer.parseInt(args[3]);
                WorldHost.tree(world, x, y, z, wood, height);
                System.out.println("Built a " + wood + " tree of height " + height + " at " + x + "," + y + "," + z);
            }
            case "set" -> {
                Block block = block(world, args, 1);
                block.setType(material(args[4]));
                if (args.length > 5 && block.getState() instanceof Beehive) {
                    world.setBeesAt(block.getX(), block.getY(), block.getZ(), Integer.parseInt(args[5]));
                }
                System.out.println(describe(block));
            }
            case "block" -> System.out.println(describe(block(world, args, 1)));
            case "place" -> {
                Player player = player(server, args[1]);
                Block block = block(world, args, 2);
                boolean placed = WorldHost.place(player, block, material(args[5]));
                System.out.println(player.getName() + (placed ? " placed " : " could not place ") + args[5] + ": " + describe(block));
            }
            case "break" -> {
                Player player = player(server, args[1]);
                Block block = block(world, args, 2);
                // Unlike a real client, the player is turned to face the block and breaks it at
                // once, with no mining over ticks.
                WorldHost.look(player, block);
                Material type = block.getType();
                boolean broke = player.breakBlock(block);
                System.out.println(player.getName() + (broke ? " broke " : " could not break ") + type + " at "
                        + block.getX() + "," + block.getY() + "," + block.getZ());
            }
            case "hit" -> {
                Player player = player(server, args[1]);
                Block block = block(world, args, 2);
                boolean hit = WorldHost.hit(player, block);
                System.out.println(player.getName() + (hit ? " hits " : " cannot hit ") + describe(block)
                        + String.format(Locale.ROOT, " (break progress per tick %.4f)", block.getBreakSpeed(player)));
            }
            case "abort" -> {
                Player player = player(server, args[1]);
                WorldHost.abort(player, block(world, args, 2));
                System.out.println(player.getName() + " stopped hitting");
            }
            case "look" -> {
                Player player = player(server, args[1]);
                WorldHost.look(player, block(world, args, 2));
                Block target = player.getTargetBlockExact(6);
                System.out.println(player.getName() + " looks at " + (target == null ? "nothing" : describe(target)));
            }
            case "grow" -> {
                Block block = block(world, args, 1);
                boolean grown = WorldHost.grow(block, null);
                System.out.println(grown ? "The sapling grew into a tree" : "Nothing grew: " + describe(block));
            }
            case "tp" -> {
                Player player = player(server, args[1]);
                Location location = player.getLocation();
                // Only the position changes, so the player keeps the yaw and pitch held before the
                // teleport.
                location.setX(Double.parseDouble(args[2]));
                location.setY(Double.parseDouble(args[3]));
                location.setZ(Double.parseDouble(args[4]));
                player.teleport(location);
                System.out.println(player.getName() + " is at " + player.getLocation());
            }
            case "sneak" -> {
                Player player = player(server, args[1]);
                player.setSneaking(args.length < 3 || args[2].equalsIgnoreCase("on"));
                System.out.println(player.getName() + " sneaking: " + player.isSneaking());
            }
            case "gamemode" -> {
                Player player = player(server, args[1]);
                player.setGameMode(GameMode.valueOf(args[2].toUpperCase(Locale.ROOT)));
                System.out.println(player.getName() + " game mode: " + player.getGameMode());
            }
            case "hold" -> {
                Player player = player(server, args[1]);
                player.getInventory().setItemInMainHand(new ItemStack(material(args[2])));
                System.out.println(player.getName() + " holds " + describe(player.getInventory().getItemInMainHand()));
            }
            case "give" -> {
                Player player = player(server, args[1]);
                int amount = args.length > 3 ? Integer.parseInt(args[3]) : 1;
                var leftover = player.getInventory().addItem(new ItemStack(material(args[2]), amount));
                System.out.println("Gave " + player.getName() + " " + amount + " " + args[2]
                        + (leftover.isEmpty() ? "" : " (" + leftover.size() + " stack(s) did not fit)"));
            }
            case "inv" -> {
                Player player = player(server, args[1]);
                PlayerInventory inventory = player.getInventory();
                ItemStack[] contents = inventory.getContents();
                System.out.println(player.getName() + "'s inventory (held slot " + inventory.getHeldItemSlot() + ", level "
                        + player.getLevel() + ", food " + player.getFoodLevel() + "):");
                for (int slot = 0; slot < contents.length; slot++) {
                    if (contents[slot] != null && !contents[slot].getType().isAir()) {
                        System.out.println("  " + slot + ": " + describe(contents[slot]));
                    }
                }
            }
            case "click" -> {
                Player player = player(server, args[1]);
                boolean right = args.length > 3 && args[3].equalsIgnoreCase("right");
                System.out.println(player.getName() + (right ? " right" : " left") + " clicks slot " + args[2]);
                // Only shift clicks are simulated, whereas a real client can send any click type.
                ItemHost.click(player, Integer.parseInt(args[2]), right);
            }
            case "pickup" -> {
                Player player = player(server, args[1]);
                System.out.println(player.getName() + " picked up " + WorldHost.pickup(player) + " entities");
            }
            case "tick" -> {
                int ticks = args.length > 1 ? Integer.parseInt(args[1]) : 1;
                server.tick(ticks);
                System.out.println(ticks + " tick(s) passed");
            }
            case "entities" -> {
                List<Entity> entities = world.getEntities();
                System.out.println(entities.size() + " entities:");
                for (Entity entity : entities) {
                    System.out.println("  " + entity.getName() + " at " + entity.getLocation());
                }
            }
            case "told" -> {
                Player player = player(server, args[1]);
                System.out.println(player.getName() + " was told:");
                player.chat().forEach(text -> System.out.println("  chat: " + text));
                player.actionBars().forEach(text -> System.out.println("  action bar: " + text));
                player.titles().forEach(text -> System.out.println("  title: " + text));
                player.bossBars().forEach(bar -> System.out.println("  boss bar: " + bar));
            }
            case "help" -> System.out.println(HELP);
            default -> System.out.println("Unknown host line @" + command + "\n" + HELP);
        }
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static Block block(World world, String[] args, int from) {
        return world.getBlockAt(Integer.parseInt(args[from]), Integer.parseInt(args[from + 1]), Integer.parseInt(args[from + 2]));
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("unknown material " + name);
        }
        return material;
    }

    private static String describe(Block block) {
        String bees = block.getState() instanceof Beehive hive ? " with " + hive.getEntityCount() + " bees" : "";
        return block.getBlockData().getAsString() + bees + " at " + block.getX() + "," + block.getY() + "," + block.getZ();
    }

    private static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
            if (meta.displayName() != null) {
                text.append(" \"").append(plain.serialize(meta.displayName())).append('"');
            }
            List<Component> lore = meta.lore();
            if (lore != null && !lore.isEmpty()) {
                text.append(" lore ").append(lore.stream().map(plain::serialize).toList());
            }
            if (meta instanceof Damageable damageable && damageable.getDamage() > 0) {
                text.append(" damage ").append(damageable.getDamage());
            }
        }
        return text.toString();
    }
}
