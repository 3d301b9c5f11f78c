// Stand-in for the Bukkit API's Display: an entity that shows something with a transformation.
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Display extends Entity {

    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    private int interpolationDelay;
    private int interpolationDuration;
    private Color glowColorOverride;

    public Display(Location location) {
        super(location);
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    public void setInterpolationDelay(int ticks) {
        this.interpolationDelay = ticks;
    }

    public void setInterpolationDuration(int duration) {
        this.interpolationDuration = duration;
    }

    public void setGlowColorOverride(Color color) {
        this.glowColorOverride = color;
    }
}
