package org.bukkit;

/**
 * Stand-in for the Paper API: the materials the plugin names and a few to play with, with
 * vanilla hardness (negative for unbreakable blocks), durability and the vanilla melee damage
 * the stand-in server deals with each.
 */
public enum Material {
    AIR(0), STONE(1.5f), COBBLESTONE(2), DIRT(0.5f), IRON_ORE(3), DIAMOND_ORE(3), DIAMOND_BLOCK(5),
    WATER(100), LAVA(100), BEDROCK(-1),
    DIAMOND(0, 1), IRON_INGOT(0, 1), ARROW(0, 1), BOW(384, 1), SHIELD(336, 1),
    WOODEN_SWORD(59, 4), STONE_SWORD(131, 5), IRON_SWORD(250, 6), DIAMOND_SWORD(1561, 7),
    NETHERITE_SWORD(2031, 8), IRON_PICKAXE(250, 4), DIAMOND_PICKAXE(1561, 5), NETHERITE_PICKAXE(2031, 6),
    IRON_HELMET(165, 1), IRON_CHESTPLATE(240, 1), IRON_LEGGINGS(225, 1), IRON_BOOTS(195, 1);

    private final boolean block;
    private final float hardness;
    private final short maxDurability;
    private final double attackDamage;

    Material(float hardness) {
        this.block = true;
        this.hardness = hardness;
        this.maxDurability = 0;
        this.attackDamage = 1;
    }

    Material(int maxDurability, double attackDamage) {
        this.block = false;
        this.hardness = 0;
        this.maxDurability = (short) maxDurability;
        this.attackDamage = attackDamage;
    }

    public boolean isBlock() {
        return block;
    }

    public float getHardness() {
        return hardness;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public double getAttackDamage() {
        return attackDamage;
    }
}
