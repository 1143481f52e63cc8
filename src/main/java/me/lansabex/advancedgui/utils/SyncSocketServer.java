/*
 * Runs a WebSocket server that accepts only clients whose handshake path is "/" followed by the
 * sync key. Each text message from such a client goes to the callback, and the key is then sent
 * back as a reply. Open, close, error and start events do nothing.
 */
package me.lansabex.advancedgui.utils;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.function.Consumer;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

/**
 * The SyncSocketServer listens for remote editor changes
 * and calls the callback registered in order to action the
 * new changes.
 */
public class SyncSocketServer extends WebSocketServer {

    private final String key;
    private final Consumer<String> syncCallback;

    /**
     * Construct SyncSocketServer object.
     *
     * @param port         The port the server should listen on.
     * @param key          The sync-key that connections should use.
     * @param syncCallback Callback to call when sync should occur.
     */
    public SyncSocketServer(int port, String key, Consumer<String> syncCallback) {
        // Binds to all local addresses on the given port; nothing listens until start is called,
        // as SyncConnection does.
        super(new InetSocketAddress(port));
        this.key = key;
        this.syncCallback = syncCallback;
    }

    /**
     * Only a connection opened with the sync-key as its path ("/" + key) is accepted.
     */
    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket webSocket, Draft draft, ClientHandshake clientHandshake) throws InvalidDataException {
        // The path must equal the key exactly: key abc needs "/abc", so any query string or extra
        // segment fails. MessageDigest.isEqual compares the full byte arrays instead of stopping
        // at the first difference.
        if (!MessageDigest.isEqual(("/" + key).getBytes(StandardCharsets.UTF_8), clientHandshake.getResourceDescriptor().getBytes(StandardCharsets.UTF_8))) {
            // Throwing here rejects the handshake with the policy-validation close code, so onOpen
            // and onMessage are never reached for that client.
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "Wrong sync-key");
        }
        return super.onWebsocketHandshakeReceivedAsServer(webSocket, draft, clientHandshake);
    }

    /**
     * Called when a new web socket connection is opened.
     */
    @Override
    public void onOpen(WebSocket webSocket, ClientHandshake clientHandshake) {
    }

    /**
     * Called when a new web socket connection is closed.
     */
    @Override
    public void onClose(WebSocket webSocket, int code, String reason, boolean remote) {
    }

    /**
     * Called when a new packet from a web socket is received.
     *
     * @param webSocket The web socket sending the message.
     * @param payload   The payload sent by the web socket.
     */
    @Override
    public void onMessage(WebSocket webSocket, String payload) {
        // The callback finishes before the key is echoed, so the reply follows a handled payload;
        // an exception from the callback skips the reply.
        syncCallback.accept(payload);
        webSocket.send(key);
    }

    /**
     * An error occurred.
     */
    @Override
    public void onError(WebSocket webSocket, Exception e) {
    }

    /**
     * The sync-server is starting.
     */
    @Override
    public void onStart() {
    }
}
