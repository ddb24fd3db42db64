package org.bukkit.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import standin.StandInServer;

/** Stand-in for the Paper API: an entity with health, attributes and potion effects. */
public class LivingEntity extends Entity {
    private double health = 20;
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();

    public LivingEntity(StandInServer server, Location location, double height) {
        super(server, location, height, 0.08);
    }

    /** Health never shows above the current max, as when a server lowers max health. */
    public double getHealth() {
        return Math.min(health, getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
    }

    /**
     * Takes any value here; Paper throws IllegalArgumentException below 0 or above max health.
     */
    public void setHealth(double health) {
        this.health = health;
    }

    @Override
    public boolean isDead() {
        return health <= 0;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a.getDefaultValue()));
    }

    /** A new effect replaces the one of the same type. */
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return effects.values();
    }

    @Override
    public void tick() {
        super.tick();
        // Regeneration heals 1 whenever its remaining ticks are a multiple of 50 halved per level.
        PotionEffect regeneration = effects.get(PotionEffectType.REGENERATION);
        if (regeneration != null && regeneration.getDuration() % Math.max(1, 50 >> regeneration.getAmplifier()) == 0) {
            health = Math.min(health + 1, getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        }
        effects.replaceAll((type, e) -> new PotionEffect(type, e.getDuration() - 1, e.getAmplifier(), true, false));
        effects.values().removeIf(e -> e.getDuration() <= 0);
    }
}
