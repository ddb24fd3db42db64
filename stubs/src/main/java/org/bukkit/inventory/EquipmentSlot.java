package org.bukkit.inventory;

/** Stand-in for the Paper API: the hands a click can come from. */
public enum EquipmentSlot {
    /**
     * Paper's enum also has the armor slots.
     */
    HAND, OFF_HAND
}
