package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Vector;

import standin.StandInServer;

/** Stand-in for the Paper API: an arrow; it stays stuck where it first hits a solid block. */
public class Arrow extends Entity {
    private final LivingEntity shooter;

    public Arrow(StandInServer server, Location location, LivingEntity shooter) {
        super(server, location, 0.5, 0.05);
        this.shooter = shooter;
    }

    public LivingEntity getShooter() {
        return shooter;
    }

    @Override
    protected void land() {
        setVelocity(new Vector(0, 0, 0));
    }
}
