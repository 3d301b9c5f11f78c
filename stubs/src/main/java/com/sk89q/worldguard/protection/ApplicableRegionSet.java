// Stand-in for WorldGuard's ApplicableRegionSet: the regions at a position.
package com.sk89q.worldguard.protection;

import java.util.Iterator;
import java.util.List;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class ApplicableRegionSet implements Iterable<ProtectedRegion> {
    private final List<ProtectedRegion> regions;

    public ApplicableRegionSet(List<ProtectedRegion> regions) {
        this.regions = List.copyOf(regions);
    }

    @Override
    public Iterator<ProtectedRegion> iterator() {
        return regions.iterator();
    }

    public boolean testState(LocalPlayer subject, StateFlag... flags) {
        return queryState(subject, flags) == StateFlag.State.ALLOW;
    }

    // Per flag, the regions that set it decide (DENY wins), else the flag's default; over several
    // flags DENY wins, then ALLOW.
    public StateFlag.State queryState(LocalPlayer subject, StateFlag... flags) {
        StateFlag.State result = null;
        for (StateFlag flag : flags) {
            StateFlag.State state = null;
            for (ProtectedRegion region : regions) {
                StateFlag.State value = region.getFlag(flag);
                if (value != null && state != StateFlag.State.DENY) state = value;
            }
            if (state == null) state = flag.getDefault();
            if (state == StateFlag.State.DENY) return StateFlag.State.DENY;
            if (state == StateFlag.State.ALLOW) result = StateFlag.State.ALLOW;
        }
        return result;
    }
}
