// Stand-in for the Bukkit API's ExperienceOrb: experience points lying in the world.
package org.bukkit.entity;

import org.bukkit.Location;

public class ExperienceOrb extends Entity {

    private int experience;

    public ExperienceOrb(Location location) {
        super(location);
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int value) {
        this.experience = value;
    }

    @Override
    public String getName() {
        return "ExperienceOrb " + experience;
    }
}
