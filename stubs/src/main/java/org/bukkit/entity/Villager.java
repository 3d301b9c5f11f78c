// Stand-in for the Bukkit API's Villager: a villager with a profession.
package org.bukkit.entity;

import org.bukkit.Location;

public class Villager extends AbstractVillager {

    public enum Profession {
        NONE, FARMER, LIBRARIAN
    }

    private Profession profession = Profession.NONE;

    public Villager(Location location) {
        super(location);
    }

    public Profession getProfession() {
        return profession;
    }

    public void setProfession(Profession profession) {
        this.profession = profession;
    }

    @Override
    public String getName() {
        // Appends the profession to the name, where Bukkit's getName gives just the villager's
        // display name.
        return "Villager " + profession;
    }
}
