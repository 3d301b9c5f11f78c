// Stand-in for the Bukkit API's Location: a position with look direction in a world.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {

    private World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0, 0);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    public Block getBlock() {
        return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public Vector getDirection() {
        double rotX = Math.toRadians(yaw);
        double rotY = Math.toRadians(pitch);
        double xz = Math.cos(rotY);
        return new Vector(-xz * Math.sin(rotX), -Math.sin(rotY), xz * Math.cos(rotX));
    }

    public Location setDirection(Vector vector) {
        double vx = vector.getX();
        double vz = vector.getZ();
        if (vx == 0 && vz == 0) {
            pitch = vector.getY() > 0 ? -90 : 90;
            return this;
        }
        double theta = Math.atan2(-vx, vz);
        yaw = (float) Math.toDegrees((theta + 2 * Math.PI) % (2 * Math.PI));
        pitch = (float) Math.toDegrees(Math.atan(-vector.getY() / Math.sqrt(vx * vx + vz * vz)));
        return this;
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Location add(Vector vec) {
        return add(vec.getX(), vec.getY(), vec.getZ());
    }

    public Location subtract(double x, double y, double z) {
        return add(-x, -y, -z);
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    @Override
    public Location clone() {
        try {
            return (Location) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Compares coordinates with ==, so 0.0 equals -0.0 and NaN never matches; Bukkit compares
        // their bit patterns.
        return obj instanceof Location o && world == o.world && x == o.x && y == o.y && z == o.z
                && yaw == o.yaw && pitch == o.pitch;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(world == null ? null : world.getName(), x, y, z, yaw, pitch);
    }

    @Override
    public String toString() {
        // Gives the world name and x, y, z to two decimals, with no yaw or pitch, unlike Bukkit's
        // Location{world=...} text.
        return String.format(java.util.Locale.ROOT, "%s %.2f,%.2f,%.2f", world == null ? "-" : world.getName(), x, y, z);
    }
}
