package org.bukkit.attribute;

/** Stand-in for the Paper API: the attributes the plugin sets, with their vanilla player defaults. */
public enum Attribute {
    GENERIC_MAX_HEALTH(20), GENERIC_ARMOR(0), GENERIC_ARMOR_TOUGHNESS(0), GENERIC_MOVEMENT_SPEED(0.1),
    GENERIC_ATTACK_SPEED(4), PLAYER_BLOCK_INTERACTION_RANGE(4.5), PLAYER_ENTITY_INTERACTION_RANGE(3);

    private final double defaultValue;

    Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }
}
