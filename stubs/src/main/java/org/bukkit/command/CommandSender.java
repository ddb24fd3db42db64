package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/** Stand-in for the Paper API: whoever runs a command, a player or the console. */
public interface CommandSender {
    boolean hasPermission(String permission);

    /** The stand-in shows a message as its plain text. */
    default void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    void sendMessage(String message);
}
