/*
 * Serves this plugin's placeholders through PlaceholderAPI under the woodcutter identifier.
 * Leaderboard requests that match TOP are answered from the skill ranking, and the requester does
 * not need to be online. Every other placeholder needs an online player. These read the
 * enchantment level of the item in the main hand, the toggle state, the remaining delay and skill
 * progress.
 */
package com.brisavel.woodcutter.hooks;

import com.brisavel.woodcutter.WoodCutter;
import com.brisavel.woodcutter.enchantments.WoodCutterEnchantment;
import com.brisavel.woodcutter.listeners.BlockBreakListener;
import com.brisavel.woodcutter.skill.Skill;
import com.brisavel.woodcutter.woodcutting.Cutter;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlaceholderHook extends PlaceholderExpansion {
    /**
     * Rank is one to three digits, so ranks up to 999 parse. Params are lowercased before
     * matching, which makes top_1_NAME valid.
     */
    private static final Pattern TOP =
        Pattern.compile("top_(\\d{1,3})_(name|level|xp|trees)");
    private final WoodCutter instance;

    public PlaceholderHook(WoodCutter instance) {
        this.instance = instance;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "woodcutter";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return instance.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Keeps the expansion registered when PlaceholderAPI reloads its expansions.
        return true;
    }

    @Override
    public @NotNull List<String> getPlaceholders() {
        return List.of(
            "%woodcutter_enabled%",
            "%woodcutter_level%",
            "%woodcutter_max_blocks%",
            "%woodcutter_delay%",
            "%woodcutter_skill_level%",
            "%woodcutter_skill_xp%",
            "%woodcutter_skill_xp_needed%",
            "%woodcutter_trees%",
            "%woodcutter_top_<rank>_name%",
            "%woodcutter_top_<rank>_level%",
            "%woodcutter_top_<rank>_xp%",
            "%woodcutter_top_<rank>_trees%"
        );
    }

    /**
     * Resolves a leaderboard placeholder. Rank 1 is first. Places that aren't filled yet resolve
     * to an empty string rather than nothing.
     */
    private String top(int rank, String field) {
        Skill skill = instance.getSkill();
        // The list from skill.top(rank) is indexed by rank, and it is empty when the skill is
        // disabled or the rank is 0. For top_3_level with only two ranked players, the size check
        // returns an empty string.
        List<Skill.Entry> entries = rank < 1 || !skill.isEnabled() ? List.of() : skill.top(rank);
        if (rank < 1 || entries.size() < rank) {
            return "";
        }
        Skill.Entry entry = entries.get(rank - 1);
        return switch (field) {
            case "name" -> entry.name();
            case "level" -> Integer.toString(skill.levelOf(entry.xp()));
            case "trees" -> Long.toString(entry.trees());
            // The pattern only allows name, level, xp or trees, so the default branch serves xp.
            default -> Long.toString(entry.xp());
        };
    }

    @Override
    public @Nullable String onRequest(OfflinePlayer offlinePlayer, @NotNull String params) {
        Matcher top = TOP.matcher(params.toLowerCase(java.util.Locale.ROOT));
        if (top.matches()) {
            return top(Integer.parseInt(top.group(1)), top.group(2));
        }
        // Offline or unknown players resolve to an empty string, not null.
        if (offlinePlayer == null || !(offlinePlayer.getPlayer() instanceof Player p)) {
            return "";
        }
        int level = WoodCutterEnchantment.level(p.getInventory().getItemInMainHand());
        Skill skill = instance.getSkill();
        return switch (params.toLowerCase(java.util.Locale.ROOT)) {
            case "enabled" -> Boolean.toString(BlockBreakListener.isEnabled(p));
            case "level" -> Integer.toString(level);
            case "max_blocks" -> Integer.toString(Cutter.maxBlocks(p, instance.getConfigData(), level));
            case "delay" -> Long.toString(instance.remainingDelay(p));
            case "skill_level" -> Integer.toString(skill.level(p.getUniqueId()));
            case "skill_xp" -> Long.toString(skill.xp(p.getUniqueId()));
            case "trees" -> Long.toString(skill.trees(p.getUniqueId()));
            // Example: at level 4 with 420 xp, and 500 xp needed for level 5, this shows 80. At
            // the maximum level it shows 0.
            case "skill_xp_needed" -> {
                int current = skill.level(p.getUniqueId());
                yield Long.toString(current >= skill.maxLevel()
                    ? 0L
                    : skill.xpForLevel(current + 1) - skill.xp(p.getUniqueId()));
            }
            // Null tells PlaceholderAPI the parameter is unknown to this expansion.
            default -> null;
        };
    }
}
