// Stand-in for CraftBukkit 1.16.5: the console; its messages are kept and printed.
package org.bukkit.craftbukkit.v1_16_R3.command;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

public final class CraftConsoleCommandSender implements ConsoleCommandSender {
    private final Server server;
    private final List<String> messages = new CopyOnWriteArrayList<>();

    public CraftConsoleCommandSender(Server server) {
        this.server = server;
    }

    public List<String> getReceivedMessages() {
        return new ArrayList<>(messages);
    }

    @Override
    public void sendMessage(String message) {
        // CraftBukkit only prints the message; here it is also kept for getReceivedMessages.
        messages.add(message);
        server.getLogger().info(message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }
}
