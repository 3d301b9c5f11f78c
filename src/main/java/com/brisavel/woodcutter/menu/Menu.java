package com.brisavel.woodcutter.menu;

import com.brisavel.woodcutter.WoodCutter;
import com.brisavel.woodcutter.files.ConfigData;
import com.brisavel.woodcutter.listeners.BlockBreakListener;
import com.brisavel.woodcutter.platform.Platform;
import com.brisavel.woodcutter.commands.CommandWoodCutter;
import com.brisavel.woodcutter.skill.Skill;
import com.brisavel.woodcutter.utils.Debug;
import com.brisavel.woodcutter.utils.Message;
import com.brisavel.woodcutter.utils.Statistics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The player-facing menu: a main page with the on/off toggle and the skill and top-list items,
 * plus admin-only settings and animation pages.
 */
public class Menu implements InventoryHolder {
    public static final int SLOT_TOGGLE = 11;
    public static final int SLOT_SKILL = 13;
    public static final int SLOT_TOP = 15;
    public static final int SLOT_PAGE = 26;
    public static final int SLOT_BACK = 49;
    public static final int SLOT_ANIMATION = 53;
    public static final int SLOT_RESET = 45;

    private static final Predicate<ConfigData> ALWAYS = config -> true;

    /** The on/off settings of the settings page, in menu order. */
    private static final List<Option> SETTING_OPTIONS = settings(
            setting("animation.enabled", Message.MENU_ANIMATION_ENABLED, Message.MENU_ANIMATION_ENABLED_LORE, Material.FEATHER),
            setting("fast-leaf-decay", Message.MENU_SETTING_FAST_LEAF_DECAY, Message.MENU_SETTING_FAST_LEAF_DECAY_LORE, Material.OAK_LEAVES),
            setting("replant.enabled", Message.MENU_SETTING_REPLANT, Message.MENU_SETTING_REPLANT_LORE, Material.OAK_SAPLING),
            setting("replant.free", Message.MENU_SETTING_REPLANT_FREE, Message.MENU_SETTING_REPLANT_FREE_LORE, Material.EMERALD),
            setting("drops-to-inventory", Message.MENU_SETTING_DROPS_TO_INVENTORY, Message.MENU_SETTING_DROPS_TO_INVENTORY_LORE, Material.HOPPER),
            setting("protect-axe", Message.MENU_SETTING_PROTECT_AXE, Message.MENU_SETTING_PROTECT_AXE_LORE, Material.SHIELD),
            setting("require-leaves", Message.MENU_SETTING_REQUIRE_LEAVES, Message.MENU_SETTING_REQUIRE_LEAVES_LORE, Material.AZALEA_LEAVES),
            setting("mushrooms", Message.MENU_SETTING_MUSHROOMS, Message.MENU_SETTING_MUSHROOMS_LORE, Material.RED_MUSHROOM_BLOCK),
            setting("destroy-fake-trees", Message.MENU_SETTING_DESTROY_FAKE_TREES, Message.MENU_SETTING_DESTROY_FAKE_TREES_LORE, Material.OAK_PLANKS),
            setting("require-sneaking", Message.MENU_SETTING_REQUIRE_SNEAKING, Message.MENU_SETTING_REQUIRE_SNEAKING_LORE, Material.LEATHER_BOOTS),
            setting("delay.enabled", Message.MENU_SETTING_DELAY, Message.MENU_SETTING_DELAY_LORE, Material.CLOCK),
            setting("skill.enabled", Message.MENU_SETTING_SKILL, Message.MENU_SETTING_SKILL_LORE, Material.EXPERIENCE_BOTTLE));

    /** All the settings, in the order they appear in the settings menu. */
    public static final List<String> SETTINGS = SETTING_OPTIONS.stream().map(Option::key).toList();

    /** Where a setting's icon goes: seven per row, starting at slots 10 and 29; its indicator
     *  sits in the slot below. */
    public static int settingSlot(int index) {
        // Index 3 goes to slot 13 and index 8 to slot 30; each indicator sits 9 higher (22 and
        // 39), so icon rows start at 10 and 29 and leave the rows below for the dyes.
        return index < SETTINGS_PER_ROW ? 10 + index : 29 + index - SETTINGS_PER_ROW;
    }

    /**
     * Any mode other than "topple", a hand-edited unknown one included, counts as layers, matching
     * value() falling back to "layers" as the first choice.
     */
    private static final Predicate<ConfigData> LAYERS = config -> !topple(config);
    private static final Predicate<ConfigData> TOPPLE = Menu::topple;

    /** The animation page: the animation options, some shown only in layers or topple mode. */
    public static final List<Option> ANIMATION = List.of(
            Option.toggle("animation.enabled", Message.MENU_ANIMATION_ENABLED, Message.MENU_ANIMATION_ENABLED_LORE, Material.FEATHER, SLOT_TOGGLE, ALWAYS),
            Option.choice("animation.mode", Message.MENU_ANIMATION_MODE, Message.MENU_ANIMATION_MODE_LORE, Material.OAK_LOG, SLOT_SKILL, ALWAYS, "layers", "topple"),
            Option.number("animation.blocks-per-tick", Message.MENU_ANIMATION_SPEED, Message.MENU_ANIMATION_SPEED_LORE, Material.SUGAR, SLOT_TOP, LAYERS, 1, 20),
            Option.choice("animation.topple.physics", Message.MENU_ANIMATION_PHYSICS, Message.MENU_ANIMATION_PHYSICS_LORE, Material.ANVIL, 28, TOPPLE, "simple", "rigid", "fall-apart"),
            Option.choice("animation.topple.direction", Message.MENU_ANIMATION_DIRECTION, Message.MENU_ANIMATION_DIRECTION_LORE, Material.COMPASS, 29, TOPPLE, "away", "facing", "slope", "random"),
            Option.toggle("animation.topple.drops-where-it-lands", Message.MENU_ANIMATION_DROPS, Message.MENU_ANIMATION_DROPS_LORE, Material.CHEST, 30, TOPPLE),
            Option.toggle("animation.topple.knockback", Message.MENU_ANIMATION_KNOCKBACK, Message.MENU_ANIMATION_KNOCKBACK_LORE, Material.PISTON, 31, TOPPLE),
            Option.number("animation.topple.damage", Message.MENU_ANIMATION_DAMAGE, Message.MENU_ANIMATION_DAMAGE_LORE, Material.IRON_SWORD, 32, TOPPLE, 0, 20),
            Option.toggle("animation.topple.float-on-water", Message.MENU_ANIMATION_FLOAT, Message.MENU_ANIMATION_FLOAT_LORE, Material.OAK_BOAT, 33, TOPPLE),
            Option.toggle("animation.topple.timber", Message.MENU_ANIMATION_TIMBER, Message.MENU_ANIMATION_TIMBER_LORE, Material.OAK_SIGN, 34, TOPPLE));

    /** A menu option: a toggle, a choice between values, or a number within a range. */
    public record Option(String key, Message title, Message description, Material icon, int slot,
                         Predicate<ConfigData> shown, List<String> values, int min, int max) {

        static Option toggle(String key, Message name, Message info, Material icon, int slot, Predicate<ConfigData> shown) {
            // A min of -1 marks a non-number option, and max is then unused. Toggles have no
            // values, choices have values and numbers have min >= 0; isToggle() and the min checks
            // below rely on exactly that split.
            return new Option(key, name, info, icon, slot, shown, List.of(), -1, 0);
        }

        static Option choice(String key, Message name, Message info, Material icon, int slot, Predicate<ConfigData> shown, String... values) {
            return new Option(key, name, info, icon, slot, shown, List.of(values), -1, 0);
        }

        /** @param min a non-negative minimum makes this a number option; negative leaves it a toggle */
        static Option number(String key, Message name, Message info, Material icon, int slot, Predicate<ConfigData> shown, int min, int max) {
            return new Option(key, name, info, icon, slot, shown, List.of(), min, max);
        }

        private boolean isToggle() {
            return values.isEmpty() && min < 0;
        }

        /** The current number, clamped — so an out-of-range config value still reads sanely. */
        int number(ConfigData config) {
            // Rounds, then clamps: 2.6 reads as 3, and 25 with a 0–20 range reads as 20.
            return Math.clamp((int) Math.round(config.getDouble(key)), min, max);
        }

        /** The stored choice, lowercased and `_`→`-`; a hand-edited unknown reads as the first one. */
        private String value(ConfigData config) {
            // " Fall_Apart" reads as "fall-apart".
            String raw = config.getString(key).trim().toLowerCase(Locale.ROOT).replace('_', '-');
            return values.contains(raw) ? raw : values.getFirst();
        }

        /** Whether the option is on: a toggle's own value, a number above zero, a choice always. */
        boolean isOn(ConfigData config) {
            if (isToggle()) return config.getBoolean(key);
            // A choice is always on, so its icon always glows; a number is off at 0, so damage 0
            // shows gray dye.
            return min < 0 || number(config) > 0;
        }

        /** Lime or gray dye for on or off, light blue for a choice. */
        Material indicator(ConfigData config) {
            if (isToggle() || min >= 0) return isOn(config) ? Material.LIME_DYE : Material.GRAY_DYE;
            return Material.LIGHT_BLUE_DYE;
        }

        /** The display name, showing what's set: on/off, a choice, or a number. */
        String name(ConfigData config) {
            String label = title.getText();
            if (isToggle()) {
                return (config.getBoolean(key) ? Message.MENU_SETTING_ON : Message.MENU_SETTING_OFF)
                        .getText("%setting%", label);
            }
            String value = min >= 0 ? Integer.toString(number(config)) : value(config);
            return Message.MENU_SETTING_VALUE.getText("%setting%", label, "%value%", value);
        }

        /** What the option does (wrapped), the interaction hint to show it, and its config key. */
        List<String> lore() {
            List<String> lines = new ArrayList<>(wrap(description.getText()));
            // The spacer is " " rather than "" because item() drops empty lore lines.
            if (!lines.isEmpty()) lines.add(" ");
            lines.add((isToggle() ? Message.MENU_SETTING_LORE
                    : min >= 0 ? Message.MENU_SETTING_NUMBER_LORE : Message.MENU_SETTING_CHOICE_LORE).getText());
            lines.add(Message.format("&8" + key));
            return lines;
        }

        /**
         * The value a click steps to: the toggle flips, a choice cycles and a number steps — up
         * by default, down when going back. A number clamps to its range, a choice wraps around.
         */
        Object next(ConfigData config, boolean previous) {
            if (isToggle()) return !config.getBoolean(key);
            // A number stops at its bounds: damage 20 stepped up stays 20.
            if (min >= 0) return Math.clamp(number(config) + (previous ? -1 : 1), min, max);
            // An unknown stored choice counts as index 0. Going back from "away" gives -1, which
            // floorMod wraps to the last value, "random".
            int index = values.indexOf(value(config)) + (previous ? -1 : 1);
            return values.get(Math.floorMod(index, values.size()));
        }
    }

    /** A toggle setting; its slot is assigned by {@link #settings}. */
    private static Option setting(String key, Message name, Message info, Material icon) {
        return Option.toggle(key, name, info, icon, -1, ALWAYS);
    }

    /**
     * Places the on/off settings on their slots, in order.
     */
    private static List<Option> settings(Option... options) {
        List<Option> placed = new ArrayList<>();
        for (int i = 0; i < options.length; i++) {
            Option option = options[i];
            // Slots come from the position in this list, so reordering the entries moves them in
            // the menu.
            placed.add(Option.toggle(option.key(), option.title(), option.description(), option.icon(), settingSlot(i), option.shown()));
        }
        return List.copyOf(placed);
    }

    /** Greedy word-wrap so item lore doesn't run off the side of the tooltip. */
    static List<String> wrap(String text) {
        Matcher colors = LEADING_COLORS.matcher(text);
        // Only codes before the first visible character are repeated on later lines; codes further
        // in are not carried over.
        String prefix = colors.lookingAt() ? colors.group() : "";
        List<String> lines = new ArrayList<>();
        // Each `;` in a translation is an explicit line break; only fit-wrap the stretches between them.
        for (String part : text.substring(prefix.length()).split("[;\uFF1B]\\s*")) {
            StringBuilder line = new StringBuilder(part.strip());
            while (width(line) > LINE_WIDTH) {
                int fit = fitting(line);
                // Break at the last space at or before the fit point; with no space past index 0,
                // hard-cut at the fit point.
                int space = line.lastIndexOf(" ", fit);
                int cut = space > 0 ? space : fit;
                lines.add(prefix + line.substring(0, cut).strip());
                // A break at a space drops the space too. Example: 45 characters whose last
                // fitting space is at 35 give a 35-character line, and the rest starts after that
                // space.
                line.delete(0, space > 0 ? cut + 1 : cut);
            }
            if (!line.isEmpty()) lines.add(prefix + line);
        }
        return lines;
    }

    private static final int LINE_WIDTH = 38;

    // The color codes a text starts with; wrap re-applies them to every line.
    private static final Pattern LEADING_COLORS = Pattern.compile("^(?:§x(?:§[0-9a-fA-F]){6}|§[0-9a-fk-orA-FK-OR])*");

    /** How many leading characters fit before a break is needed. */
    private static int fitting(CharSequence text) {
        for (int i = 1; i <= text.length(); i++) {
            // Counts the characters before the first one that pushes the width past 38.
            if (width(text.subSequence(0, i)) > LINE_WIDTH) return i - 1;
        }
        return text.length();
    }

    /** Display width: ideographs and full-width characters count 2, everything else 1. */
    private static int width(CharSequence text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§') {
                // The character after § is skipped as well, so "§a" adds no width.
                i++; // color code — invisible
            } else {
                // An ideograph, a CJK symbol (U+3000–U+303F) or a half/full-width form
                // (U+FF00–U+FFEF) counts 2, so "木a" has width 3.
                width += Character.isIdeographic(c) || (c >= '\u3000' && c <= '\u303F') || (c >= '\uFF00' && c <= '\uFFEF') ? 2 : 1;
            }
        }
        return width;
    }

    private static boolean topple(ConfigData config) {
        return config.getString("animation.mode").equalsIgnoreCase("topple");
    }

    public enum Page { MAIN, SETTINGS, ANIMATION }

    private static final int SIZE = 27;
    private static final int SETTINGS_SIZE = 54;
    private static final int SETTINGS_PER_ROW = 7;
    private static final int TOP_ENTRIES = 10;

    private final WoodCutter instance;
    private final Player player;
    private final Page page;
    private final Inventory inventory;
    private boolean confirmReset;

    public Menu(WoodCutter instance, Player player, Page page) {
        this.instance = instance;
        this.player = player;
        // player is set first because isAdmin() reads it; a non-admin asking for another page gets
        // the main page.
        this.page = page == Page.MAIN || isAdmin() ? page : Page.MAIN;
        Message title = switch (this.page) {
            case MAIN -> Message.MENU_TITLE;
            case SETTINGS -> Message.MENU_SETTINGS_TITLE;
            case ANIMATION -> Message.MENU_ANIMATION_TITLE;
        };
        // The menu is its own holder, so a click handler can get back to this Menu from the
        // inventory. The main page has 3 rows (27 slots), the others 6 (54), so the bottom-row
        // slots 45, 49 and 53 exist only there.
        this.inventory = Platform.get().createInventory(this, this.page == Page.MAIN ? SIZE : SETTINGS_SIZE, title.getText());
        fill();
    }

    /** A filler item that doesn't show a tooltip. */
    private static ItemStack filler() {
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = filler.getItemMeta();
        meta.setHideTooltip(true);
        filler.setItemMeta(meta);
        return filler;
    }

    /** Gives an item the enchantment glint without an actual enchantment. */
    private static ItemStack glowing(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        meta.setEnchantmentGlintOverride(true);
        item.setItemMeta(meta);
        return item;
    }

    private static ItemStack item(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        Platform.get().setDisplayName(meta, name);
        // Empty lines are dropped, so a message left blank adds no lore line.
        Platform.get().setLore(meta, lore.stream().filter(line -> !line.isEmpty()).toList());
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    private boolean isAdmin() {
        return player.hasPermission(CommandWoodCutter.PERMISSION_ADMIN);
    }

    public void open() {
        player.openInventory(inventory);
    }

    @NotNull
    public Inventory getInventory() {
        return inventory;
    }

    public Player getPlayer() {
        return player;
    }

    private void fill() {
        ItemStack filler = filler();
        // Every slot is reset to filler before drawing, so when a mode switch hides options
        // (layers to topple, say) their old icons and dyes at slot and slot + 9 don't linger.
        for (int i = 0; i < inventory.getSize(); i++) inventory.setItem(i, filler);
        switch (page) {
            case MAIN -> fillMain();
            case SETTINGS -> fillSettings();
            case ANIMATION -> fillAnimation();
        }
    }

    private void fillMain() {
        boolean enabled = BlockBreakListener.isEnabled(this.player);
        ItemStack toggle = item(
                enabled ? Material.DIAMOND_AXE : Material.BARRIER,
                (enabled ? Message.MENU_TOGGLE_ON : Message.MENU_TOGGLE_OFF).getText(),
                List.of(Message.MENU_TOGGLE_LORE.getText()));
        this.inventory.setItem(SLOT_TOGGLE, enabled ? glowing(toggle) : toggle);

        Skill skill = instance.getSkill();
        if (skill.isEnabled()) {
            this.inventory.setItem(SLOT_SKILL, skillItem(skill));
            this.inventory.setItem(SLOT_TOP, topItem(skill));
        }
        if (isAdmin()) {
            this.inventory.setItem(SLOT_PAGE, item(Material.COMPARATOR, Message.MENU_SETTINGS.getText(),
                    List.of(Message.MENU_SETTINGS_LORE.getText())));
        }
    }

    private ItemStack skillItem(Skill skill) {
        long xp = skill.xp(player.getUniqueId());
        int level = skill.levelOf(xp);
        List<String> lore = new ArrayList<>();
        if (level >= skill.maxLevel()) {
            lore.add(Message.MENU_SKILL_MAX.getText("%xp%", Long.toString(xp)));
        } else {
            // Progress is counted within the current level: xp 150, a level floor of 100 and a
            // next level at 250 show 50 of 150.
            long floor = skill.xpForLevel(level);
            lore.add(Message.MENU_SKILL_PROGRESS.getText(
                    "%current%", Long.toString(xp - floor),
                    "%needed%", Long.toString(skill.xpForLevel(level + 1) - floor)));
        }
        lore.addAll(skill.describePerks(player));
        ItemStack item = item(Material.EXPERIENCE_BOTTLE, Message.MENU_SKILL.getText("%level%", Integer.toString(level)), lore);
        // The stack size follows the level (capped at the type's own maximum) so the level shows
        // on the icon.
        item.setAmount(Math.clamp(level, 1, item.getMaxStackSize()));
        return item;
    }

    private ItemStack topItem(Skill skill) {
        List<String> lore = new ArrayList<>();
        int rank = 1;
        // Ranks count from 1 in the order top() returns the entries.
        for (Skill.Entry entry : skill.top(TOP_ENTRIES)) {
            lore.add(Message.SKILL_TOP_ENTRY.getText(
                    "%rank%", Integer.toString(rank++),
                    "%player%", entry.name(),
                    "%level%", Integer.toString(skill.levelOf(entry.xp())),
                    "%xp%", Long.toString(entry.xp()),
                    "%trees%", Long.toString(entry.trees())));
        }
        return item(Material.GOLDEN_HELMET, Message.MENU_TOP.getText(), lore);
    }

    private void fillSettings() {
        fillOptions(SETTING_OPTIONS);
        this.inventory.setItem(SLOT_RESET, resetItem());
        this.inventory.setItem(SLOT_BACK, item(Material.ARROW, Message.MENU_BACK.getText(), List.of()));
        this.inventory.setItem(SLOT_ANIMATION, item(Material.OAK_LOG, Message.MENU_ANIMATION.getText(),
                List.of(Message.MENU_ANIMATION_LORE.getText())));
    }

    /**
     * The tree animation page: its options, with the layers- or topple-only ones shown while
     * that mode is active.
     */
    private void fillAnimation() {
        fillOptions(ANIMATION);
        this.inventory.setItem(SLOT_RESET, resetItem());
        this.inventory.setItem(SLOT_BACK, item(Material.ARROW, Message.MENU_BACK.getText(), List.of()));
    }

    /** Fills every option whose predicate holds for the current config. */
    private void fillOptions(List<Option> options) {
        ConfigData config = instance.getConfigData();
        for (Option option : options) {
            if (!option.shown().test(config)) continue;
            List<String> lore = option.lore();
            // The icon glows while the option is on; the dye below it shows the state, and a
            // number option also shows its value as the stack size (at least 1).
            ItemStack icon = item(option.icon(), option.name(config), lore);
            this.inventory.setItem(option.slot(), option.isOn(config) ? glowing(icon) : icon);
            ItemStack indicator = item(option.indicator(config), option.name(config), lore);
            if (option.min() >= 0) {
                // A value of 0 still shows a stack of 1.
                indicator.setAmount(Math.clamp(option.number(config), 1, indicator.getMaxStackSize()));
            }
            this.inventory.setItem(option.slot() + 9, indicator);
        }
    }

    /** The shown option whose icon or indicator is at the clicked slot, if any. */
    private @Nullable Option optionAt(List<Option> options, int slot) {
        ConfigData config = instance.getConfigData();
        for (Option option : options) {
            // Both the icon and the dye below it select the option; a hidden option's slots show
            // filler and do nothing.
            if (slot != option.slot() && slot != option.slot() + 9) continue;
            if (!option.shown().test(config)) continue;
            return option;
        }
        return null;
    }

    /** Handles a click on a slot; permission checks happen here. */
    public void click(int slot) {
        click(slot, false);
    }

    /** With {@code previous} set, numbers step down and choices cycle backwards. */
    public void click(int slot, boolean previous) {
        if (this.page == Page.MAIN && slot == SLOT_PAGE) {
            if (isAdmin()) {
                // A new Menu replaces this inventory, so its state, an armed reset included,
                // starts over.
                new Menu(this.instance, this.player, Page.SETTINGS).open();
                Statistics.recordMenu("settings opened");
            }
        } else if (this.page == Page.SETTINGS && slot == SLOT_BACK) {
            new Menu(this.instance, this.player, Page.MAIN).open();
        } else if (this.page == Page.SETTINGS && slot == SLOT_ANIMATION) {
            new Menu(this.instance, this.player, Page.ANIMATION).open();
            Statistics.recordMenu("animation opened");
        } else if (this.page == Page.ANIMATION && slot == SLOT_BACK) {
            new Menu(this.instance, this.player, Page.SETTINGS).open();
        } else if (this.page == Page.MAIN && slot == SLOT_TOGGLE) {
            if (!player.hasPermission("woodcutter.use")) {
                Message.NO_PERMISSION.send(player);
                return;
            }
            BlockBreakListener.setEnabled(player, !BlockBreakListener.isEnabled(player));
            Statistics.recordMenu("toggled");
            fill();
        } else if (this.page != Page.MAIN && slot == SLOT_RESET && isAdmin()) {
            resetClicked();
        } else if (this.page != Page.MAIN && isAdmin()) {
            // On the animation page slots 11, 13 and 15 hold options; the MAIN-only branches above
            // keep them from being read as the toggle or the skill items.
            Option option = optionAt(options(), slot);
            if (option == null) return;
            // Changing any option disarms a pending reset, so the next reset click only arms it
            // again.
            confirmReset = false;
            change(option.key(), option.next(instance.getConfigData(), previous));
        }
    }

    private void change(String setting, Object value) {
        try {
            instance.getConfigData().set(setting, value);
            Statistics.recordMenu("setting changed");
        } catch (IOException | RuntimeException ex) {
            Debug.warn("Couldn't save file 'config.yml': " + ex);
        }
        // Redrawn even after a failed save, so the menu shows whatever the config holds now.
        fill();
    }

    /** The options of the open page. */
    private List<Option> options() {
        return this.page == Page.ANIMATION ? ANIMATION : SETTING_OPTIONS;
    }

    /** The options of the open page that differ from the defaults, in menu order. */
    private List<Option> changedOptions() {
        ConfigData config = instance.getConfigData();
        return options().stream().filter(option -> !config.isDefault(option.key())).toList();
    }

    /**
     * The reset button takes two clicks — the first one only arms it.
     */
    private void resetClicked() {
        List<Option> changed = changedOptions();
        // With nothing changed the click does nothing and doesn't arm the button.
        if (changed.isEmpty()) return;
        if (!confirmReset) {
            // The first click only arms and redraws, so the button glows and shows the confirm
            // hint.
            this.confirmReset = true;
            fill();
            return;
        }
        this.confirmReset = false;
        ConfigData config = instance.getConfigData();
        Map<String, Object> defaults = new LinkedHashMap<>();
        // Only the open page's changed options are reset, all in one set call; "animation.enabled"
        // is on both pages, so either reset covers it.
        for (Option option : changed) defaults.put(option.key(), config.getDefault(option.key()));
        try {
            config.set(defaults);
            Statistics.recordMenu("settings reset");
        } catch (IOException | RuntimeException ex) {
            Debug.warn("Couldn't save file 'config.yml': " + ex);
        }
        fill();
    }

    /** The reset button: lists the changed settings and glows once armed. */
    private ItemStack resetItem() {
        List<Option> changed = changedOptions();
        if (changed.isEmpty()) {
            return item(Material.RECOVERY_COMPASS, Message.MENU_RESET.getText(),
                    List.of(Message.MENU_RESET_NONE.getText()));
        }
        List<String> lore = new ArrayList<>(wrap(Message.MENU_RESET_LORE.getText()));
        for (Option option : changed) {
            lore.add(Message.MENU_RESET_ENTRY.getText("%setting%", option.title().getText()));
        }
        lore.add(" ");
        lore.add((confirmReset ? Message.MENU_RESET_CONFIRM : Message.MENU_RESET_CLICK).getText());
        ItemStack item = item(Material.RECOVERY_COMPASS, Message.MENU_RESET.getText(), lore);
        return confirmReset ? glowing(item) : item;
    }
}
