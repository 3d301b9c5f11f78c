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

    public Transformation getTransformation() {
        return transformation;
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    public int getInterpolationDelay() {
        return interpolationDelay;
    }

    public void setInterpolationDelay(int ticks) {
        this.interpolationDelay = ticks;
    }

    public int getInterpolationDuration() {
        return interpolationDuration;
    }

    public void setInterpolationDuration(int duration) {
        this.interpolationDuration = duration;
    }

    public Color getGlowColorOverride() {
        return glowColorOverride;
    }

    public void setGlowColorOverride(Color color) {
        this.glowColorOverride = color;
    }
}
