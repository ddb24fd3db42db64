package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the Paper API: an item of a player's is about to wear; cancelling saves it. */
public class PlayerItemDamageEvent implements Cancellable {
    private final Player player;
    private final ItemStack item;
    private boolean cancelled;

    /**
     * Carries no wear amount to change, unlike Paper's event.
     */
    public PlayerItemDamageEvent(Player player, ItemStack item) {
        this.player = player;
        this.item = item;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getItem() {
        return item;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
