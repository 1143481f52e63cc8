/*
 * Links one command sender to a sync key and applies layout JSON from the remote editor through
 * LayoutManager, reporting the outcome to that sender in chat. In automatic mode the constructor
 * starts a SyncSocketServer that pushes each received JSON payload into sync. In manual mode
 * manualSync downloads the JSON over HTTP from the configured sync URL with the key appended.
 * close must be called when the connection ends so the socket server stops.
 */
package me.lansabex.advancedgui.utils;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.manager.LayoutManager;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.JsonMappingException;
import me.lansabex.advancedgui.utils.exceptions.MissingResourceException;

import org.bukkit.command.CommandSender;

/**
 * A connection between the AdvancedGUI API and the
 * AdvancedGUI remote editor.
 * This connection allows layouts to be synchronized
 * from the remote editor so that players can design
 * layouts without having to write intermittently to files.
 */
public class SyncConnection {

    private final String key;
    private final CommandSender commandSender;
    private final SyncSocketServer socketServer;

    /**
     * Construct a SyncConnection.
     *
     * @param key           The key the sync-connection operates with.
     * @param commandSender The player starting the sync-connection.
     * @param manual        Is this sync-connection a manual sync-connection or not.
     */
    public SyncConnection(String key, CommandSender commandSender, boolean manual) {
        this.key = key;
        this.commandSender = commandSender;

        // Automatic mode listens on the configured port; the server only accepts clients
        // presenting this key and passes each message straight to sync.
        if (!manual) {
            int syncSocketPort = AdvancedGUI.getInstance().getConfigOptions().getSyncSocketPort();
            socketServer = new SyncSocketServer(syncSocketPort, key, json -> {
                // The callback runs on the WebSocket library's own thread, not on the thread that
                // built this connection.
                commandSender.sendMessage("§bSyncing...");
                sync(json);
            });
            socketServer.start();
        } else {
            // Manual mode has no server, which is why close checks for null before stopping.
            socketServer = null;
        }
    }

    /**
     * Called to finish this connection and cleanup tasks.
     */
    public void close() {
        if (socketServer != null) {
            try {
                // Stop failures are only printed, so close never throws.
                socketServer.stop();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If the SyncConnection is manual, this can be called
     * to prompt to synchronize with the remote editor.
     */
    public void manualSync() {
        commandSender.sendMessage("§bSyncing...");
        // The key is concatenated directly after the configured sync URL with no separator added;
        // try-with-resources closes the scanner and the stream.
        try (Scanner s = new Scanner(new URL(AdvancedGUI.getInstance().getConfigOptions().getSyncUrl() + key).openStream(), StandardCharsets.UTF_8.toString())) {
            // The \A delimiter matches only at the start of input, so next returns the whole body
            // as one token; an empty body has no token and sync receives "".
            s.useDelimiter("\\A");
            sync(s.hasNext() ? s.next() : "");
        } catch (IOException e) {
            e.printStackTrace();
            commandSender.sendMessage("§cFailed to pull changes, check console!");
        }
    }

    /**
     * Synchronize the server with the layout
     * the sent in this sync.
     *
     * @param json The json representation of
     *             the layout being saved on the
     *             remote editor.
     */
    public void sync(String json) {
        try {
            LayoutManager.getInstance().syncFromJson(json);
            commandSender.sendMessage("§aApplied all changes!");
        } catch (JsonMappingException e) {
            // JsonMappingException is a subclass of IOException, so it has to be caught before the
            // general IOException below. A MissingResourceException cause gets its own message,
            // because resources cannot arrive through live-sync.
            if (e.getCause() instanceof MissingResourceException) {
                e.printStackTrace();
                commandSender.sendMessage("§c" + e.getCause().getMessage());
                commandSender.sendMessage("§cResources can not be updated through live-sync. When you add an image, gif or font you will need to download the new layout file and exchange it on the server.");
            } else {
                e.printStackTrace();
                commandSender.sendMessage("§cFailed to pull changes, check console!");
            }
        } catch (IOException e) {
            // Any other I/O failure from syncFromJson gets the same generic message as a failed
            // download.
            e.printStackTrace();
            commandSender.sendMessage("§cFailed to pull changes, check console!");
        }
    }

    /**
     * @return The CommandSender who started the sync connection.
     */
    public CommandSender getCommandSender() {
        return commandSender;
    }
}
