package com.brisavel.woodcutter.hooks;

import com.brisavel.woodcutter.listeners.BlockBreakListener;
import com.brisavel.woodcutter.utils.Debug;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class WorldGuardHook {
    public static final String FLAG = "woodcutter";
    private final StateFlag flag;

    private WorldGuardHook(StateFlag flag) {
        this.flag = flag;
    }

    /**
     * Registers the {@value #FLAG} state flag, which defaults to ALLOW and can be denied per
     * region via worldguard. Returns null if the flag couldn't be registered — e.g. another flag
     * of a different type already holds the name — so the caller can keep running without it.
     */
    public static @Nullable WorldGuardHook register() {
        FlagRegistry registry =
            WorldGuard.getInstance().getFlagRegistry();
        try {
            // True makes the flag default to ALLOW where no region sets it.
            StateFlag created = new StateFlag(FLAG, true);
            registry.register(created);
            return new WorldGuardHook(created);
        } catch (FlagConflictException | IllegalStateException ex) {
            // Already registered, possibly under this exact name by another plugin.
            Flag<?> existing = registry.get(FLAG);
            if (existing instanceof StateFlag state) {
                // Reusing a StateFlag of the same name means any plugin that owns it shares it
                // with this hook.
                return new WorldGuardHook(state);
            }
            Debug.warn("Couldn't register the WorldGuard flag '" + FLAG + "': " + ex);
            return null;
        }
    }

    /**
     * True if cutting at {@code block} isn't denied by the woodcutter flag there, and isn't
     * restricted by the configured worldguard region whitelist/blacklist.
     */
    public boolean isAllowed(Player player, Block block, String mode, List<String> regions) {
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        Location location = BukkitAdapter.adapt(block.getLocation());
        // The flag is checked before the region list, so a DENY blocks cutting in any mode.
        if (!query.testState(location, WorldGuardPlugin.inst().wrapPlayer(player), flag)) {
            return false;
        }
        // An empty list turns off the whitelist/blacklist check.
        if (regions.isEmpty()) {
            return true;
        }
        List<String> ids = new ArrayList<>();
        for (ProtectedRegion protectedRegion : query.getApplicableRegions(location)) {
            ids.add(protectedRegion.getId());
        }
        // No applicable regions matches as the '__global__' pseudo-region.
        if (ids.isEmpty()) {
            ids.add("__global__");
        }
        boolean listed = ids.stream().anyMatch(id -> regions.stream()
            .anyMatch(pattern -> BlockBreakListener.matchesWorld(id, pattern.trim())));
        // "whitelist" allows only listed regions. Any other mode blocks listed regions. Example:
        // mode "blacklist", regions ["spawn"], block in "spawn" -> denied.
        return mode.equalsIgnoreCase("whitelist") == listed;
    }
}
