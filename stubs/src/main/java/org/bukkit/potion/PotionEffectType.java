package org.bukkit.potion;

/** Stand-in for the Paper API: the effect types the plugin gives. */
public enum PotionEffectType {
    REGENERATION, JUMP_BOOST, HASTE
}
