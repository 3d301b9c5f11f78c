// Stand-in for the Bukkit API's Transformation: translation, rotations and scale of a display entity.
package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Transformation {

    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;

    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        this.translation = new Vector3f(translation);
        this.leftRotation = new Quaternionf(leftRotation);
        this.scale = new Vector3f(scale);
    }

    @Override
    public String toString() {
        return "translation " + translation + " rotation " + leftRotation + " scale " + scale;
    }
}
