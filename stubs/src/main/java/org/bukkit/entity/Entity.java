package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

import standin.StandInServer;

/**
 * Stand-in for the Paper API: a thing in the stand-in server's world. While in the air it moves
 * by its velocity each tick, falls by its gravity and lands on the first solid block.
 */
public class Entity {
    protected final StandInServer server;
    private final int entityId;
    private final double height;
    private final double gravity;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean onGround = true;

    public Entity(StandInServer server, Location location, double height, double gravity) {
        this.server = server;
        this.entityId = server.nextEntityId();
        this.location = location;
        this.height = height;
        this.gravity = gravity;
    }

    public int getEntityId() {
        return entityId;
    }

    public Location getLocation() {
        return location.clone();
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    public double getHeight() {
        return height;
    }

    public boolean isOnGround() {
        return onGround;
    }

    /**
     * Always false for a plain entity here; in Paper it turns true once the entity is removed.
     */
    public boolean isDead() {
        return false;
    }

    public boolean isValid() {
        return !isDead();
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity other : server.getEntities()) {
            Vector d = other.location.toVector().subtract(location.toVector());
            if (other != this && Math.abs(d.getX()) <= x && Math.abs(d.getY()) <= y && Math.abs(d.getZ()) <= z) {
                nearby.add(other);
            }
        }
        return nearby;
    }

    /** Sends it into the air, as a jump or a shot does. */
    public void launch(Vector velocity) {
        setVelocity(velocity);
        onGround = false;
    }

    public void tick() {
        if (onGround) {
            return;
        }
        // Small steps, so a fast arrow cannot pass through a block within one tick.
        int steps = (int) Math.ceil(velocity.length() / 0.25) + 1;
        Vector step = velocity.clone().multiply(1.0 / steps);
        for (int i = 0; i < steps; i++) {
            location.add(step.getX(), step.getY(), step.getZ());
            Block block = new Block(server, floor(location.getX()), floor(location.getY()), floor(location.getZ()));
            if (block.getType() != Material.AIR && !block.isLiquid()) {
                onGround = true;
                land();
                return;
            }
        }
        velocity.setY(velocity.getY() - gravity);
    }

    protected void land() {
        location = new Location(location.getX(), Math.floor(location.getY()) + 1, location.getZ());
        velocity.setY(0);
    }

    private static int floor(double value) {
        return (int) Math.floor(value);
    }
}
