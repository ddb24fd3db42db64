package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

import standin.StandInServer;

/** Stand-in for the Paper API: a player of the stand-in server; what it is sent prints as [name] text. */
public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<Material, Integer> cooldowns = new LinkedHashMap<>();
    private boolean op;
    private boolean blocking;

    public Player(StandInServer server, String name) {
        super(server, new Location(0.5, 64, 0.5), 1.8);
        this.name = name;
        // As an offline-mode server derives it.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Always SURVIVAL here; in Paper it is the player's current mode.
     */
    public GameMode getGameMode() {
        return GameMode.SURVIVAL;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public void setCooldown(Material material, int ticks) {
        cooldowns.put(material, ticks);
    }

    public Map<Material, Integer> getCooldowns() {
        return cooldowns;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** The plugin's one permission defaults to op, so an op has it and nobody else does. */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.replaceAll((material, ticks) -> ticks - 1);
        cooldowns.values().removeIf(ticks -> ticks <= 0);
    }
}
