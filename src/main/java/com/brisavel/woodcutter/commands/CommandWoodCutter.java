/*
 * Handles the woodcutter command and its tab completion. onCommand lowercases the first argument
 * and dispatches it. The toggle, menu, level and top subcommands run without the admin permission
 * check, and any other first word that is not an admin subcommand shows help. Admin subcommands
 * need woodcutter.admin before their argument count is checked. Enchantment levels pass through
 * parseLevel, and items come from WoodCutterEnchantment. Every path of onCommand returns true, so
 * Bukkit never prints the command's usage line.
 */
package com.brisavel.woodcutter.commands;

import com.brisavel.woodcutter.WoodCutter;
import com.brisavel.woodcutter.enchantments.WoodCutterEnchantment;
import com.brisavel.woodcutter.listeners.BlockBreakListener;
import com.brisavel.woodcutter.menu.Menu;
import com.brisavel.woodcutter.skill.Skill;
import com.brisavel.woodcutter.utils.Message;
import com.brisavel.woodcutter.utils.Statistics;
import com.brisavel.woodcutter.utils.TaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandWoodCutter implements TabExecutor {

    /**
     * Checked in onCommand before admin subcommands run, and in sendHelp and onTabComplete to
     * decide whether admin entries are shown.
     */
    public static final String PERMISSION_ADMIN = "woodcutter.admin";
    /**
     * Serves both as the gate for the permission check and as the completion list, so a first word
     * outside it that was not matched earlier ends in help; for example "toggle x" has two
     * arguments and falls through to help.
     */
    private static final List<String> ADMIN_SUBCOMMANDS = List.of("reload", "enchant", "give");
    /**
     * Offered as completions only while the skill is enabled.
     */
    private static final List<String> SKILL_SUBCOMMANDS = List.of("level", "top");
    /**
     * Number of leaderboard entries requested from the skill.
     */
    private static final int TOP_ENTRIES = 10;

    /**
     * Used for reloading, for the skill, and for the version shown in help.
     */
    private final WoodCutter instance;

    public CommandWoodCutter(WoodCutter instance) {
        this.instance = instance;
    }

    /**
     * Builds a WoodCutterEnchantment-carrying item of the requested kind ("book",
     * "axe" or any axe material such as "netherite_axe"), or null when the name
     * does not describe one or the enchantment cannot be applied.
     */
    static @Nullable ItemStack createItem(final String name, final int level) {
        // Matching ignores case, so "BOOK" maps to an enchanted book, while "netherite_axe" falls
        // to the default and is resolved by Material.matchMaterial, which yields null for unknown
        // names.
        final Material material = switch (name.toLowerCase(Locale.ROOT)) {
            case "book" -> Material.ENCHANTED_BOOK;
            case "axe" -> Material.DIAMOND_AXE;
            default -> Material.matchMaterial(name);
        };
        // A real material that is not an axe, such as "diamond_sword", is rejected here just like
        // an unknown name.
        if (material == null || !(material == Material.ENCHANTED_BOOK || Tag.ITEMS_AXES.isTagged(material))) {
            return null;
        }
        final ItemStack item = new ItemStack(material);
        // apply returns false when the stack has no meta, and the caller then gets null instead of
        // a plain item.
        return WoodCutterEnchantment.apply(item, level) ? item : null;
    }

    /**
     * Returns 0 as a marker for any bad input, which callers test for. With a maximum of 3, "2"
     * gives 2, while "4", "0" and "abc" all give 0.
     */
    private static int parseLevel(final String input) {
        try {
            final int level = Integer.parseInt(input);
            return level >= 1 && level <= WoodCutterEnchantment.maxLevel() ? level : 0;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    @Override
    public boolean onCommand(final @NotNull CommandSender sender, final @NotNull Command command,
                             final @NotNull String label, final @NotNull String[] args) {
        // With no arguments the empty string matches no subcommand, so help is shown.
        final String subcommand = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);

        if (subcommand.equals("toggle") && args.length == 1) {
            toggle(sender);
            return true;
        }
        if (subcommand.equals("menu") && args.length == 1) {
            menu(sender);
            return true;
        }
        if (subcommand.equals("level") && args.length <= 2) {
            // A missing second argument becomes null, which level treats as the sender's own
            // entry.
            level(sender, args.length == 2 ? args[1] : null);
            return true;
        }
        if (subcommand.equals("top") && args.length == 1) {
            top(sender);
            return true;
        }
        // Also reached when a player subcommand has the wrong argument count, such as "top x".
        if (!ADMIN_SUBCOMMANDS.contains(subcommand)) {
            sendHelp(sender);
            return true;
        }
        // Permission is tested before argument counts, so a non-admin typing "reload x" gets the
        // permission message rather than help.
        if (!sender.hasPermission(PERMISSION_ADMIN)) {
            Message.NO_PERMISSION.send(sender);
            return true;
        }

        if (subcommand.equals("reload") && args.length == 1) {
            instance.reload();
            Message.RELOADED.send(sender);
        } else if (subcommand.equals("enchant") && args.length <= 2) {
            enchant(sender, args.length == 2 ? args[1] : "1");
        } else if (subcommand.equals("give") && args.length >= 2 && args.length <= 4) {
            // The player name is required, the item defaults to "book" and the level to "1".
            give(sender, args[1], args.length >= 3 ? args[2] : "book", args.length == 4 ? args[3] : "1");
        } else {
            sendHelp(sender);
        }
        return true;
    }

    private void toggle(final CommandSender sender) {
        if (!(sender instanceof final Player player)) {
            Message.PLAYERS_ONLY.send(sender);
            return;
        }
        // Toggling uses its own permission, separate from the admin one.
        if (!player.hasPermission("woodcutter.use")) {
            Message.NO_PERMISSION.send(player);
            return;
        }
        // Flips the per-player state held by BlockBreakListener.
        final boolean enabled = !BlockBreakListener.isEnabled(player);
        BlockBreakListener.setEnabled(player, enabled);
        (enabled ? Message.TOGGLE_ON : Message.TOGGLE_OFF).send(player);
    }

    private void level(final CommandSender sender, final @Nullable String name) {
        final Skill skill = instance.getSkill();
        if (!skill.isEnabled()) {
            Message.SKILL_DISABLED.send(sender);
            return;
        }
        // Without a name the lookup uses the sender's own entry, which a console sender does not
        // have.
        if (name == null && !(sender instanceof Player)) {
            Message.PLAYERS_ONLY.send(sender);
            return;
        }
        final Skill.Entry entry = name == null ? skill.entry((Player) sender) : skill.find(name);
        if (entry == null) {
            Message.SKILL_NO_DATA.send(sender, "%player%", name);
            return;
        }
        final int level = skill.levelOf(entry.xp());
        // At or above the skill's maximum there is no next threshold, so only the total XP is
        // shown.
        if (level >= skill.maxLevel()) {
            Message.SKILL_INFO_MAX.send(sender,
                    "%player%", entry.name(), "%level%", Integer.toString(level), "%xp%", Long.toString(entry.xp()));
        } else {
            // Progress is measured from the start of the current level. For example, if level 3
            // starts at 100 XP and level 4 at 250, then 160 XP shows 60 of 150.
            final long reached = skill.xpForLevel(level);
            Message.SKILL_INFO.send(sender,
                    "%player%", entry.name(), "%level%", Integer.toString(level),
                    "%current%", Long.toString(entry.xp() - reached),
                    "%needed%", Long.toString(skill.xpForLevel(level + 1) - reached));
        }
        Message.SKILL_TREES.send(sender, "%trees%", Long.toString(entry.trees()));

        // Perks are listed only when a player looks up their own entry, not someone else's.
        if (name == null && sender instanceof final Player player) {
            skill.describePerks(player).forEach(player::sendMessage);
        }
    }

    private void menu(final CommandSender sender) {
        if (sender instanceof final Player player) {
            new Menu(instance, player, Menu.Page.MAIN).open();
            Statistics.recordMenu("opened");
        } else {
            Message.PLAYERS_ONLY.send(sender);
        }
    }

    private void top(final CommandSender sender) {
        final Skill skill = instance.getSkill();
        if (!skill.isEnabled()) {
            Message.SKILL_DISABLED.send(sender);
            return;
        }
        Message.SKILL_TOP_HEADER.send(sender);
        // Ranks start at 1 and rise by one for each entry returned.
        int rank = 1;
        for (final Skill.Entry entry : skill.top(TOP_ENTRIES)) {
            Message.SKILL_TOP_ENTRY.send(sender,
                    "%rank%", Integer.toString(rank++), "%player%", entry.name(),
                    "%level%", Integer.toString(skill.levelOf(entry.xp())),
                    "%xp%", Long.toString(entry.xp()), "%trees%", Long.toString(entry.trees()));
        }
    }

    private void enchant(final CommandSender sender, final String levelInput) {
        if (!(sender instanceof final Player player)) {
            Message.PLAYERS_ONLY.send(sender);
            return;
        }
        // The level is validated before the held item is checked, so bad input always reports the
        // allowed maximum.
        final int level = parseLevel(levelInput);
        if (level == 0) {
            Message.INVALID_LEVEL.send(sender, "%max%", Integer.toString(WoodCutterEnchantment.maxLevel()));
            return;
        }

        // apply modifies this stack's meta, and the stack is then written back to the main hand.
        final ItemStack item = player.getInventory().getItemInMainHand();
        // isAxe also accepts axes from the custom items hook, and apply fails for a stack without
        // meta.
        if (!WoodCutterEnchantment.isAxe(item) || !WoodCutterEnchantment.apply(item, level)) {
            Message.ENCHANT_FAILED.send(player);
            return;
        }
        player.getInventory().setItemInMainHand(item);
        Statistics.recordEnchantment("command", level);
        Message.ENCHANT_SUCCESS.send(player);
    }

    private void give(final CommandSender sender, final String name, final String itemName, final String levelInput) {
        // Only an online player whose name matches exactly can receive the item.
        final Player target = Bukkit.getPlayerExact(name);
        if (target == null) {
            Message.PLAYER_NOT_ONLINE.send(sender, "%player%", name);
            return;
        }
        final int level = parseLevel(levelInput);
        if (level == 0) {
            Message.INVALID_LEVEL.send(sender, "%max%", Integer.toString(WoodCutterEnchantment.maxLevel()));
            return;
        }
        // Names that createItem cannot turn into a book or axe are reported back with the text
        // that was typed.
        final ItemStack item = createItem(itemName, level);
        if (item == null) {
            Message.NO_AXE.send(sender, "%item%", itemName);
            return;
        }

        // Only the inventory change and the receiver's message are run through TaskManager for the
        // target. The statistic and the sender's confirmation below run at once.
        TaskManager.runNowOrLater(target, () -> {
            // addItem returns whatever did not fit, and each leftover stack is dropped at the
            // target's location.
            for (final ItemStack leftover : target.getInventory().addItem(item).values()) {
                target.getWorld().dropItemNaturally(target.getLocation(), leftover);
            }
            (item.getType() == Material.ENCHANTED_BOOK ? Message.GIVE_RECEIVED_BOOK : Message.GIVE_RECEIVED_AXE)
                    .send(target);
        });
        Statistics.recordEnchantment("give", level);
        Message.GIVE_SENT.send(sender, "%player%", target.getName());
    }

    private void sendHelp(final CommandSender sender) {
        sender.sendMessage(" ");
        sender.sendMessage("§8----------=== §9Wood§7Cutter §8===----------");
        sender.sendMessage(" ");
        Message.HELP_TOGGLE.sendCommand(sender, "/woodcutter toggle", true);
        Message.HELP_MENU.sendCommand(sender, "/woodcutter menu", true);
        // Skill commands are listed only while the skill is enabled, as in tab completion.
        if (instance.getSkill().isEnabled()) {
            Message.HELP_LEVEL.sendCommand(sender, "/woodcutter level", true);
            Message.HELP_TOP.sendCommand(sender, "/woodcutter top", true);
        }
        if (sender.hasPermission(PERMISSION_ADMIN)) {
            Message.HELP_RELOAD.sendCommand(sender, "/woodcutter reload", true);
            Message.HELP_ENCHANT.sendCommand(sender, "/woodcutter enchant ", false);
            Message.HELP_GIVE.sendCommand(sender, "/woodcutter give ", false);
        }
        sender.sendMessage(" ");
        sender.sendMessage("§8-------------------------------------");
        sender.sendMessage(" ");
        // The version comes from the plugin description.
        sender.sendMessage("§7Version: " + instance.getDescription().getVersion());
        sender.sendMessage("§7WoodCutter by §9§lExampleDev");
    }

    @Override
    public @NotNull List<String> onTabComplete(final @NotNull CommandSender sender, final @NotNull Command command,
                                               final @NotNull String label, final @NotNull String[] args) {
        // Computed once and reused by every admin branch below.
        final boolean admin = sender.hasPermission(PERMISSION_ADMIN);
        final String subcommand = args[0].toLowerCase(Locale.ROOT);
        final List<String> options = new ArrayList<>();

        // The first word always offers toggle and menu, adds skill commands when the skill is
        // enabled, and adds admin commands when the sender has permission.
        if (args.length == 1) {
            options.add("toggle");
            options.add("menu");
            if (instance.getSkill().isEnabled()) {
                options.addAll(SKILL_SUBCOMMANDS);
            }
            if (admin) {
                options.addAll(ADMIN_SUBCOMMANDS);
            }
        } else if (subcommand.equals("level") && args.length == 2) {
            // Name completion for level is offered to every sender, not only admins.
            for (final Player player : Bukkit.getOnlinePlayers()) {
                options.add(player.getName());
            }
        } else if (admin && subcommand.equals("give") && args.length == 2 ||
                admin && subcommand.equals("give") && args.length == 3) {
            // The second give argument completes player names. The third offers book, axe and
            // every axe-tagged material in lower case, matching what createItem accepts.
            if (args.length == 2) {
                for (final Player player : Bukkit.getOnlinePlayers()) {
                    options.add(player.getName());
                }
            } else {
                options.add("book");
                options.add("axe");
                for (final Material axe : Tag.ITEMS_AXES.getValues()) {
                    options.add(axe.name().toLowerCase(Locale.ROOT));
                }
            }
        } else if (admin && ((subcommand.equals("give") && args.length == 4) ||
                (subcommand.equals("enchant") && args.length == 2))) {
            // Offers 1 to maxLevel, the same range that parseLevel accepts.
            for (int level = 1; level <= WoodCutterEnchantment.maxLevel(); level++) {
                options.add(Integer.toString(level));
            }
        }

        // Keeps options that start with the last typed word, ignoring case, and sorts them; for
        // example, an admin typing "re" as the first word gets "reload".
        final String input = args[args.length - 1].toLowerCase(Locale.ROOT);
        return options.stream().filter(option -> option.toLowerCase(Locale.ROOT).startsWith(input)).sorted().toList();
    }
}
