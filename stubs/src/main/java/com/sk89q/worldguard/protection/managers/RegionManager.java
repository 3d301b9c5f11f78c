// Stand-in for WorldGuard's RegionManager: the regions of one world by id.
package com.sk89q.worldguard.protection.managers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class RegionManager {
    private final Map<String, ProtectedRegion> regions = new ConcurrentHashMap<>();

    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId(), region);
    }

    public ApplicableRegionSet getApplicableRegions(BlockVector3 position) {
        List<ProtectedRegion> result = new ArrayList<>();
        for (ProtectedRegion region : regions.values()) {
            if (region.contains(position)) result.add(region);
        }
        // Orders by id alone; WorldGuard sorts applicable regions by priority before id.
        result.sort(Comparator.comparing(ProtectedRegion::getId));
        return new ApplicableRegionSet(result);
    }
}
