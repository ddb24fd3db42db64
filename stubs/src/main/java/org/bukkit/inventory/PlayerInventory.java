/*
 * Unlike Paper, slot 0 is always the main hand, not the selected hotbar slot, and armor is a live
 * list rather than a copied four-piece array.
 */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

/** Stand-in for the Paper API: 36 slots, slot 0 the main hand, and the worn armor. */
public class PlayerInventory {
    private final ItemStack[] contents = new ItemStack[36];
    private final List<ItemStack> armor = new ArrayList<>();

    public ItemStack getItemInMainHand() {
        return contents[0] != null ? contents[0] : new ItemStack(Material.AIR, 0);
    }

    public void setItemInMainHand(ItemStack item) {
        contents[0] = item;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    public List<ItemStack> getArmorContents() {
        return armor;
    }

    /** Puts the stack in the first empty slot; a full inventory takes nothing. */
    public void addItem(ItemStack item) {
        // Unlike Paper, it never tops up a matching partial stack.
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == null) {
                contents[i] = item;
                return;
            }
        }
    }

    public boolean contains(Material material) {
        for (ItemStack item : contents) {
            if (item != null && item.getType() == material) {
                return true;
            }
        }
        return false;
    }

    public void remove(Material material) {
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] != null && contents[i].getType() == material) {
                contents[i] = null;
            }
        }
    }

    public void removeItem(ItemStack... items) {
        for (ItemStack wanted : items) {
            int left = wanted.getAmount();
            for (int i = 0; i < contents.length && left > 0; i++) {
                if (contents[i] != null && contents[i].getType() == wanted.getType()) {
                    int taken = Math.min(left, contents[i].getAmount());
                    left -= taken;
                    contents[i].setAmount(contents[i].getAmount() - taken);
                    if (contents[i].getAmount() == 0) {
                        contents[i] = null;
                    }
                }
            }
        }
    }
}
