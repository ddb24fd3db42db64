package org.bukkit;

/** Stand-in for the Paper API: the game modes the plugin names. */
public enum GameMode {
    SURVIVAL, CREATIVE, SPECTATOR
}
