package org.bukkit;

import org.bukkit.util.Vector;

/** Stand-in for the Paper API: a point in the stand-in server's one world. */
public class Location implements Cloneable {
    private double x;
    private double y;
    private double z;

    /**
     * Unlike Paper's Location there is no world, yaw or pitch, so distance never checks worlds.
     */
    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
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

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    public double distance(Location other) {
        return toVector().subtract(other.toVector()).length();
    }

    @Override
    public Location clone() {
        return new Location(x, y, z);
    }
}
