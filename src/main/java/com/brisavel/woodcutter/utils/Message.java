/*
 * Maps each constant to a key in the plugin's message data and turns the stored text into
 * section-code strings for chat, titles and the action bar. Every sender goes through getText,
 * which reads the raw text, inserts the prefix and the caller's placeholder values, then calls
 * format. format uses parse to choose between MiniMessage and ampersand codes, and writes the
 * result back out with the section serializer. The send methods drop any result that comes out
 * empty, and component turns a finished section string back into an Adventure component.
 */
package com.brisavel.woodcutter.utils;

import com.brisavel.woodcutter.WoodCutter;
import com.brisavel.woodcutter.files.MessageData;
import com.brisavel.woodcutter.platform.Platform;

import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public enum Message {

    /**
     * getText never substitutes %prefix% inside PREFIX itself, so a prefix text that contains the
     * placeholder does not pull in its own text.
     */
    PREFIX("prefix"),
    NO_PERMISSION("no_permission"),
    PLAYERS_ONLY("players_only"),
    RELOADED("reloaded"),
    ENCHANT_SUCCESS("enchant_success"),
    ENCHANT_FAILED("enchant_failed"),
    INVALID_LEVEL("invalid_level"),
    PLAYER_NOT_ONLINE("player_not_online"),
    NO_AXE("no_axe"),
    GIVE_SENT("give_sent"),
    GIVE_RECEIVED_BOOK("give_received_book"),
    GIVE_RECEIVED_AXE("give_received_axe"),
    TOGGLE_ON("toggle_on"),
    TOGGLE_OFF("toggle_off"),
    NOT_ENOUGH_FOOD("not_enough_food"),
    NOT_ENOUGH_EXPERIENCE("not_enough_experience"),
    UPDATE_AVAILABLE("update_available"),
    HELP_TOGGLE("help_toggle"),
    HELP_RELOAD("help_reload"),
    HELP_ENCHANT("help_enchant"),
    HELP_GIVE("help_give"),
    AXE_ALMOST_BROKEN("axe_almost_broken"),
    SNEAK_HINT("sneak_hint"),
    SKILL_XP("skill_xp"),
    SKILL_XP_MAX("skill_xp_max"),
    SKILL_LEVEL_UP("skill_level_up"),
    SKILL_LEVEL_UP_TITLE("skill_level_up_title"),
    SKILL_LEVEL_UP_SUBTITLE("skill_level_up_subtitle"),
    SKILL_DISABLED("skill_disabled"),
    SKILL_NO_DATA("skill_no_data"),
    SKILL_INFO("skill_info"),
    SKILL_INFO_MAX("skill_info_max"),
    SKILL_PERK_SPEED("skill_perk_speed"),
    SKILL_PERK_DELAY("skill_perk_delay"),
    SKILL_PERK_MAX_BLOCKS("skill_perk_max_blocks"),
    SKILL_PERK_BONUS_DROPS("skill_perk_bonus_drops"),
    SKILL_PERK_AXE_SAVER("skill_perk_axe_saver"),
    SKILL_PERK_COSTS("skill_perk_costs"),
    SKILL_PERK_FORESTER_LUCK("skill_perk_forester_luck"),
    SKILL_UNLOCK_REPLANT("skill_unlock_replant"),
    SKILL_UNLOCK_DROPS_TO_INVENTORY("skill_unlock_drops_to_inventory"),
    SKILL_TOP_HEADER("skill_top_header"),
    SKILL_TOP_ENTRY("skill_top_entry"),
    HELP_LEVEL("help_level"),
    HELP_TOP("help_top"),
    HELP_MENU("help_menu"),
    MENU_TITLE("menu_title"),
    MENU_TOGGLE_ON("menu_toggle_on"),
    MENU_TOGGLE_OFF("menu_toggle_off"),
    MENU_TOGGLE_LORE("menu_toggle_lore"),
    MENU_SKILL("menu_skill"),
    MENU_SKILL_PROGRESS("menu_skill_progress"),
    MENU_SKILL_MAX("menu_skill_max"),
    MENU_TOP("menu_top"),
    MENU_SETTINGS("menu_settings"),
    MENU_SETTINGS_LORE("menu_settings_lore"),
    MENU_SETTINGS_TITLE("menu_settings_title"),
    MENU_SETTING_ON("menu_setting_on"),
    MENU_SETTING_OFF("menu_setting_off"),
    MENU_SETTING_LORE("menu_setting_lore"),
    MENU_SETTING_FAST_LEAF_DECAY("menu_setting_fast_leaf_decay"),
    MENU_SETTING_FAST_LEAF_DECAY_LORE("menu_setting_fast_leaf_decay_lore"),
    MENU_SETTING_REPLANT("menu_setting_replant"),
    MENU_SETTING_REPLANT_LORE("menu_setting_replant_lore"),
    MENU_SETTING_REPLANT_FREE("menu_setting_replant_free"),
    MENU_SETTING_REPLANT_FREE_LORE("menu_setting_replant_free_lore"),
    MENU_SETTING_DROPS_TO_INVENTORY("menu_setting_drops_to_inventory"),
    MENU_SETTING_DROPS_TO_INVENTORY_LORE("menu_setting_drops_to_inventory_lore"),
    MENU_SETTING_PROTECT_AXE("menu_setting_protect_axe"),
    MENU_SETTING_PROTECT_AXE_LORE("menu_setting_protect_axe_lore"),
    MENU_SETTING_REQUIRE_LEAVES("menu_setting_require_leaves"),
    MENU_SETTING_REQUIRE_LEAVES_LORE("menu_setting_require_leaves_lore"),
    MENU_SETTING_MUSHROOMS("menu_setting_mushrooms"),
    MENU_SETTING_MUSHROOMS_LORE("menu_setting_mushrooms_lore"),
    MENU_SETTING_DESTROY_FAKE_TREES("menu_setting_destroy_fake_trees"),
    MENU_SETTING_DESTROY_FAKE_TREES_LORE("menu_setting_destroy_fake_trees_lore"),
    MENU_SETTING_REQUIRE_SNEAKING("menu_setting_require_sneaking"),
    MENU_SETTING_REQUIRE_SNEAKING_LORE("menu_setting_require_sneaking_lore"),
    MENU_SETTING_DELAY("menu_setting_delay"),
    MENU_SETTING_DELAY_LORE("menu_setting_delay_lore"),
    MENU_SETTING_SKILL("menu_setting_skill"),
    MENU_SETTING_SKILL_LORE("menu_setting_skill_lore"),
    MENU_SETTING_VALUE("menu_setting_value"),
    MENU_SETTING_CHOICE_LORE("menu_setting_choice_lore"),
    MENU_SETTING_NUMBER_LORE("menu_setting_number_lore"),
    MENU_ANIMATION("menu_animation"),
    MENU_ANIMATION_LORE("menu_animation_lore"),
    MENU_ANIMATION_TITLE("menu_animation_title"),
    MENU_ANIMATION_ENABLED("menu_animation_enabled"),
    MENU_ANIMATION_ENABLED_LORE("menu_animation_enabled_lore"),
    MENU_ANIMATION_MODE("menu_animation_mode"),
    MENU_ANIMATION_MODE_LORE("menu_animation_mode_lore"),
    MENU_ANIMATION_SPEED("menu_animation_speed"),
    MENU_ANIMATION_SPEED_LORE("menu_animation_speed_lore"),
    MENU_ANIMATION_PHYSICS("menu_animation_physics"),
    MENU_ANIMATION_PHYSICS_LORE("menu_animation_physics_lore"),
    MENU_ANIMATION_DIRECTION("menu_animation_direction"),
    MENU_ANIMATION_DIRECTION_LORE("menu_animation_direction_lore"),
    MENU_ANIMATION_DROPS("menu_animation_drops"),
    MENU_ANIMATION_DROPS_LORE("menu_animation_drops_lore"),
    MENU_ANIMATION_KNOCKBACK("menu_animation_knockback"),
    MENU_ANIMATION_KNOCKBACK_LORE("menu_animation_knockback_lore"),
    MENU_ANIMATION_DAMAGE("menu_animation_damage"),
    MENU_ANIMATION_DAMAGE_LORE("menu_animation_damage_lore"),
    MENU_ANIMATION_FLOAT("menu_animation_float"),
    MENU_ANIMATION_FLOAT_LORE("menu_animation_float_lore"),
    MENU_ANIMATION_TIMBER("menu_animation_timber"),
    MENU_ANIMATION_TIMBER_LORE("menu_animation_timber_lore"),
    MENU_RESET("menu_reset"),
    MENU_RESET_LORE("menu_reset_lore"),
    MENU_RESET_ENTRY("menu_reset_entry"),
    MENU_RESET_CLICK("menu_reset_click"),
    MENU_RESET_CONFIRM("menu_reset_confirm"),
    MENU_RESET_NONE("menu_reset_none"),
    MENU_BACK("menu_back"),
    TIMBER("timber"),
    ECONOMY_REWARD("economy_reward"),
    NOT_ENOUGH_MONEY("not_enough_money"),
    SKILL_TREES("skill_trees"),
    CHOPPING("chopping"),
    SAPLING_PROTECTED("sapling_protected");

    // Two markup dialects can come from the messages: the legacy &-code
    // format and the MiniMessage format (<red>Warning!</red>). A message
    // counts as MiniMessage as soon as it contains a tag and no legacy
    // code at all; anything else is parsed as legacy &-codes.
    private static final LegacyComponentSerializer SECTION = LegacyComponentSerializer.builder()
            .character('\u00a7').hexColors().useUnusualXRepeatedCharacterHexFormat().build();
    /**
     * Reads '&' codes plus the &#rrggbb hex form enabled by hexColors(), which matches the hex
     * alternative accepted by LEGACY_CODE.
     */
    private static final LegacyComponentSerializer AMPERSAND = LegacyComponentSerializer.builder()
            .character('&').hexColors().build();
    /**
     * A tag is '<', an optional '/', then a letter, '#' or '!', then letters, digits and the
     * listed symbols up to '>'. So "<red>", "</bold>" and "<#ff0000>" match, but "a < b >" does
     * not, because a space may not follow '<' directly.
     */
    private static final Pattern MINI_MESSAGE_TAG = Pattern.compile("</?[a-z#!][a-z0-9_:#.\\-' ]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Only '&' followed by a colour or format character, or by '#' and exactly six hex digits,
     * counts. So "Fish & chips <red>" still has no legacy code and is parsed as MiniMessage.
     */
    private static final Pattern LEGACY_CODE = Pattern.compile("&([0-9a-fk-or]|#[0-9a-f]{6})", Pattern.CASE_INSENSITIVE);

    /**
     * The lookup key passed to MessageData.getText; it is also used to read the prefix text.
     */
    private final String key;

    Message(String key) {
        this.key = key;
    }

    /**
     * Gets the message out of the message data with %prefix% replaced by
     * the prefix message and all replacements applied, converted to the
     * section code format.
     */
    @NotNull
    public String getText(String... replacements) {
        // The message data is fetched on each call rather than stored in the constant, so every
        // send reads the text currently held by the plugin instance.
        var messages = WoodCutter.getInstance().getMessageData();
        String value = messages.getText(this.key);
        // The prefix is inserted raw, before format runs, so its markup is parsed together with
        // the message. A prefix written in one dialect and a message written in the other
        // therefore count as mixed.
        if (this != PREFIX) value = value.replace("%prefix%", messages.getText(PREFIX.key));
        // Replacements come as placeholder and value pairs, and a trailing unpaired element is
        // ignored. For ("%xp%", "5", "%level%") the loop runs once for i = 0, then stops because i
        // + 1 = 3 is not below the length of 3.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            // Pairs are applied in order on the growing string. A value that contains a later
            // placeholder is replaced again, and markup inside values is parsed along with the
            // message.
            value = value.replace(replacements[i], replacements[i + 1]);
        }
        return format(value);
    }

    // Converts a raw value from either markup dialect to the section code
    // format.
    @NotNull
    public static String format(@NotNull String value) {
        // An empty raw text stays empty without a serializer round-trip. The send methods rely on
        // this emptiness to stay silent.
        if (value.isEmpty()) return value;
        return SECTION.serialize(parse(value));
    }

    // The pure component parsing of either markup dialect.
    @NotNull
    static Component parse(@NotNull String value) {
        // Mixed text goes to the ampersand parser, where MiniMessage tags remain literal text. For
        // example, in "<red>&lHi" the code &l is found, so "<red>" is shown as written.
        if (MINI_MESSAGE_TAG.matcher(value).find() && !LEGACY_CODE.matcher(value).find()) {
            return MiniMessage.miniMessage().deserialize(value);
        }
        // Text with neither tags nor codes also lands here and comes out as plain text.
        return AMPERSAND.deserialize(value);
    }

    // Converts a string in the section code format into a component.
    @NotNull
    public static Component component(@NotNull String value) {
        // Expects the section format that format and getText produce, not raw '&' or MiniMessage
        // text.
        return SECTION.deserialize(value);
    }

    /**
     * Shows the message as a subtitle with an empty title. Empty messages
     * stay silent, so server admins can turn them off through the messages.
     */
    public void sendSubtitle(@NotNull Player player, String... replacements) {
        var value = this.getText(replacements);
        // Placeholder values are applied before this check, so a blank message with no
        // placeholders is skipped here.
        if (value.isEmpty()) return;
        // The title is an empty string, so only the subtitle line shows. The three numbers are the
        // timings handed to the platform's showTitle.
        Platform.get().showTitle(player, "", value, 2, 24, 10);
    }

    public void send(@NotNull CommandSender sender, String... replacements) {
        String message = this.getText(replacements);
        // An empty result sends nothing, rather than sending a blank chat line.
        if (!message.isEmpty()) sender.sendMessage(message);
    }

    /**
     * Sends the message with a click action that suggests (or runs, see
     * {@code run}) the given command.
     */
    public void sendCommand(@NotNull CommandSender sender, @NotNull String command, boolean run) {
        // getText is called with no replacements, so any placeholders in this message remain as
        // literal text.
        var message = this.getText();
        if (message.isEmpty()) return;
        // The platform receives the finished section text. The run flag chooses between running
        // and suggesting the command on click.
        Platform.get().sendCommand(sender, message, command, run);
    }

    /**
     * Shows the message on the action bar instead of the chat.
     */
    public void sendActionBar(@NotNull Player player, String... replacements) {
        String message = this.getText(replacements);
        // Like send, an empty text produces no action bar update.
        if (!message.isEmpty()) Platform.get().sendActionBar(player, message);
    }

}
