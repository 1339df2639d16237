// Paper API stand-in (stubs/): who types a command: a Player or the server console.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    void sendMessage(Component message);

    boolean hasPermission(String permission);

    String getName();
}
