package com.brisavel.woodcutter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** J25 PlaceholderAPI, J26 WorldGuard. */
class HooksTest extends ServerTest {
    /**
     * Created on first use by logsLeftAfterCut, so one player makes every cut within a test.
     */
    private Player cutter;

    @Override
    protected void beforeStart() throws Exception {
        // Name-based UUID of the offline-mode form, so the saved entry belongs to the Alex who
        // joins later.
        UUID alex = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8));
        // Bob's UUID is random; only his name and numbers are read, through the top list.
        saved("levels.yml", "players:\n"
                + "  " + alex + ":\n    name: Alex\n    xp: 300\n    trees: 4\n"
                + "  " + UUID.randomUUID() + ":\n    name: Bob\n    xp: 1000\n    trees: 9\n");
    }

    @Test
    void placeholdersShowThePlayerAndTheTopList() {
        Player alex = woodcutter("Alex", 2);
        // Level 2 of 25: 300 xp, 75 more for level 3; max blocks 120 + 40 for level II + 4 of the perk.
        assertEquals("true 2 164 0 2 300 75 4 %woodcutter_nonsense%", PlaceholderAPI.setPlaceholders(alex,
                "%woodcutter_enabled% %woodcutter_level% %woodcutter_max_blocks% %woodcutter_delay% %woodcutter_skill_level% "
                        + "%woodcutter_skill_xp% %woodcutter_skill_xp_needed% %woodcutter_trees% %woodcutter_nonsense%"));
        // Ranks 1 and 2 are full entries; TOP_2 tests that the prefix case doesn't matter, and
        // ranks 3 and 0 have no entry.
        String top = "%woodcutter_top_1_name% %woodcutter_top_1_level% %woodcutter_top_1_xp% %woodcutter_top_1_trees%"
                + "|%woodcutter_TOP_2_name% %woodcutter_top_2_level%|%woodcutter_top_3_name%|%woodcutter_top_0_name%";
        // Bob leads on 1000 xp; ranks 3 and 0 resolve to empty strings.
        assertEquals("Bob 6 1000 9|Alex 2||", PlaceholderAPI.setPlaceholders(alex, top));

        // Offline: the player's own values are empty, the top list still shows.
        server.quit(alex);
        // Once Alex has quit, his own values resolve to empty strings.
        assertEquals("|", PlaceholderAPI.setPlaceholders(alex, "%woodcutter_level%|%woodcutter_trees%"));
        // With no player, enabled is empty while the top list still resolves.
        assertEquals("|Bob", PlaceholderAPI.setPlaceholders(null, "%woodcutter_enabled%|%woodcutter_top_1_name%"));
    }

    private ProtectedRegion region(String id) {
        // A cuboid from -5 to 5 on x and z, full height: trees at x 0 and at 3 or -3 stand inside,
        // those at 20 and beyond outside.
        ProtectedRegion region = new ProtectedCuboidRegion(id, BlockVector3.at(-5, 0, -5), BlockVector3.at(5, 255, 5));
        WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world)).addRegion(region);
        return region;
    }

    /** Builds a tree of 5 logs, breaks its lowest log and tells how many of the others are left. */
    private int logsLeftAfterCut(int x, int z) {
        // The first call joins Alex with a level-1 axe; later calls reuse him.
        if (cutter == null) cutter = woodcutter("Alex", 1);
        cutter.breakBlock(tree(x, z, 5));
        // A full cut leaves 0; a refused cut leaves the 4 logs above the broken one.
        return count(Material.OAK_LOG, x, z);
    }

    @Test
    void deniedRegionFlagStopsCutting() throws Exception {
        settings(Map.of("animation.enabled", false, "worldguard-regions.mode", "whitelist", "worldguard-regions.list", List.of("farm")));
        // The plugin's own state flag, looked up by name and set to DENY on the whitelisted
        // region.
        region("farm").setFlag((StateFlag) WorldGuard.getInstance().getFlagRegistry().get("woodcutter"), StateFlag.State.DENY);
        // The flag wins even over a whitelisted region.
        assertEquals(4, logsLeftAfterCut(0, 0));
        settings(Map.of("worldguard-regions.list", List.of()));
        // With an empty whitelist, a tree at x 20 outside the region is cut.
        assertEquals(0, logsLeftAfterCut(20, 0));
    }

    @Test
    void regionListWhitelistsOrBlacklists() throws Exception {
        region("farm");
        settings(Map.of("animation.enabled", false, "worldguard-regions.mode", "whitelist", "worldguard-regions.list", List.of("fa*")));
        // fa* matches farm, so the tree inside is cut and the one at x 20 is refused.
        assertEquals(0, logsLeftAfterCut(0, 0));
        assertEquals(4, logsLeftAfterCut(20, 0));
        // Outside every region counts as __global__.
        settings(Map.of("worldguard-regions.list", List.of("__global__")));
        // Whitelisting __global__ refuses the tree inside farm and lets the one at x 30 fall.
        assertEquals(4, logsLeftAfterCut(3, 3));
        assertEquals(0, logsLeftAfterCut(30, 0));

        settings(Map.of("worldguard-regions.mode", "blacklist", "worldguard-regions.list", List.of("farm")));
        // Blacklisting farm refuses the inside tree and lets the one at x 40 fall.
        assertEquals(4, logsLeftAfterCut(-3, -3));
        assertEquals(0, logsLeftAfterCut(40, 0));
    }
}
