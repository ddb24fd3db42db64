package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

import standin.StandInServer;

/** Stand-in for the Paper API: one block of the stand-in server's flat world. */
public class Block {
    private final StandInServer server;
    private final int x;
    private final int y;
    private final int z;

    public Block(StandInServer server, int x, int y, int z) {
        this.server = server;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return server.getType(x, y, z);
    }

    public Block getRelative(int dx, int dy, int dz) {
        return new Block(server, x + dx, y + dy, z + dz);
    }

    public boolean isLiquid() {
        return getType() == Material.WATER || getType() == Material.LAVA;
    }

    /** The stand-in drops nothing: the block just becomes air. */
    public boolean breakNaturally(ItemStack tool) {
        server.breakBlock(x, y, z);
        return true;
    }
}
