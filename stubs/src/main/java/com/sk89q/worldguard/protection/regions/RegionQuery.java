// Stand-in for WorldGuard's RegionQuery: looks up the regions and flag states at a location.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.StateFlag;

import java.util.List;

public class RegionQuery {
    private final RegionContainer container;

    public RegionQuery(RegionContainer container) {
        this.container = container;
    }

    public ApplicableRegionSet getApplicableRegions(Location location) {
        return location.getExtent() == null ? new ApplicableRegionSet(List.of())
                : container.get(location.getExtent()).getApplicableRegions(location.toBlockPoint());
    }

    public boolean testState(Location location, LocalPlayer player, StateFlag... flags) {
        return getApplicableRegions(location).testState(player, flags);
    }
}
