package org.bukkit;

/**
 * Stand-in for the Paper API: the materials the plugin names and a few to play with, with
 * vanilla durability and the vanilla melee damage the stand-in server deals with each.
 */
public enum Material {
    AIR, STONE, COBBLESTONE, DIRT, IRON_ORE, DIAMOND_ORE, DIAMOND_BLOCK, WATER, LAVA,
    DIAMOND(0, 1), IRON_INGOT(0, 1), ARROW(0, 1), BOW(384, 1), SHIELD(336, 1),
    WOODEN_SWORD(59, 4), STONE_SWORD(131, 5), IRON_SWORD(250, 6), DIAMOND_SWORD(1561, 7),
    NETHERITE_SWORD(2031, 8), IRON_PICKAXE(250, 4), DIAMOND_PICKAXE(1561, 5), NETHERITE_PICKAXE(2031, 6),
    IRON_HELMET(165, 1), IRON_CHESTPLATE(240, 1), IRON_LEGGINGS(225, 1), IRON_BOOTS(195, 1);

    private final boolean block;
    private final short maxDurability;
    private final double attackDamage;

    Material() {
        this.block = true;
        this.maxDurability = 0;
        this.attackDamage = 1;
    }

    Material(int maxDurability, double attackDamage) {
        this.block = false;
        this.maxDurability = (short) maxDurability;
        this.attackDamage = attackDamage;
    }

    public boolean isBlock() {
        return block;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public double getAttackDamage() {
        return attackDamage;
    }
}
