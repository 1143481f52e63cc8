/*
 * Shows an image downloaded from a per-player URL inside a fixed rectangle, drawing an optional
 * loading component until the download finishes. getState resolves the player's URL through
 * getParsedUrl. When no state exists, or the resolved URL has changed, generateNewState creates a
 * RemoteImageState and starts an asynchronous download. apply only draws whatever state getState
 * has left. The component registers itself as a Bukkit listener when built, drops a player's state
 * on quit, and unregisters in dispose.
 */
package me.lansabex.advancedgui.utils.components;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.manager.ResourceManager;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonIgnore;
import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.actions.Action;
import me.lansabex.advancedgui.utils.components.states.RemoteImageState;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Component rendering an image
 */
public class RemoteImageComponent extends Component implements Listener {
    private final String imageUrl;
    private final Component loading;
    private final int x, y, width, height;
    private final boolean dithering;
    @JsonIgnore
    private final Map<Player, RemoteImageState> images;

    /**
     * @param id          Component id to identify input responses
     * @param clickAction Click response {@link Action}
     * @param hidden      Determines if a {@link Component} should be rendered (should support toggle)
     * @param loading     Image shown while the actual image is loading (optional)
     * @param imageUrl    Image url or url pattern
     */
    public RemoteImageComponent(String id, Action clickAction, boolean hidden, Interaction interaction, String imageUrl, Component loading, int x, int y, int width, int height, boolean dithering) {
        super(id, clickAction, hidden, interaction);
        this.images = new HashMap<>();

        this.imageUrl = imageUrl;
        this.loading = loading;

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.dithering = dithering;


        // Each instance registers its own listener, including every clone and copyWith result, and
        // it stays registered until dispose.
        Bukkit.getPluginManager().registerEvents(this, AdvancedGUI.getInstance());
    }

    /**
     * Replaces the placeholders, then hands the URL to the layout's own text processing. For UUID
     * 123e4567-e89b-12d3-a456-426614174000, %UUID_U% becomes 123e4567e89b12d3a456426614174000.
     * %UUID% does not match inside %UUID_U% because an underscore follows UUID there.
     */
    private String getParsedUrl(Player player) {
        String uuid = player.getUniqueId().toString();
        String url = imageUrl.replaceAll("%UUID%", uuid)
                .replaceAll("%UUID_U%", uuid.replaceAll("-", ""))
                .replaceAll("%NAME%", player.getName());
        return interaction.getLayout().processText(player, interaction, url);
    }

    /**
     * Returns the new state at once, before the image exists; the download runs on a scheduler
     * thread and fills the state later.
     */
    private RemoteImageState generateNewState(Player player) {
        String parsedUrl = getParsedUrl(player);
        RemoteImageState state = new RemoteImageState(parsedUrl);

        //Load image async
        Bukkit.getScheduler().runTaskAsynchronously(
                AdvancedGUI.getInstance(),
                () -> {
                    try {
                        BufferedImage image = ImageIO.read(new URL(parsedUrl));
                        // ImageIO.read returns null when no reader can decode the data. In that
                        // case, and on IOException (which also covers a malformed URL), no image
                        // is set on the state.
                        if (image == null) {
                            System.out.println("Failed to read remote image: " + parsedUrl);
                            return;
                        }

                        // Process image to fit the component
                        state.setImage(ResourceManager.getInstance().processImage(image, width, height, dithering));
                    } catch (IOException e) {
                        System.out.println("Failed to load remote image: " + e.getMessage());
                    }
                }
        );

        return state;
    }

    @Override
    public void apply(Graphics graphic, Player player, GuiPoint cursor) {
        // Only reads the state. A player whose state getState has not created yet sees the loading
        // component, or nothing when there is none.
        RemoteImageState state = images.get(player);
        if (state == null || !state.isReady()) {
            if (loading != null) {
                loading.apply(graphic, player, cursor);
            }
        } else {
            //Draw image
            graphic.drawImage(state.getImage(), x, y, null);
        }
    }

    @Override
    public boolean isInBounds(Player player, GuiPoint cursor) {
        // Half-open bounds: with x = 10 and width = 20, cursor x 10 through 29 hits and 30 misses.
        return cursor.getX() >= x && cursor.getX() < x + width &&
                cursor.getY() >= y && cursor.getY() < y + height;

    }

    @Override
    public synchronized String getState(Player player, GuiPoint cursor) {
        //Load new state if unset or invalid
        RemoteImageState state = images.computeIfAbsent(player, k -> generateNewState(player));
        // When the resolved URL changes, for example through a placeholder the layout fills, the
        // old state is replaced and a fresh download starts.
        if (!state.getImageUrl().equals(getParsedUrl(player))) {
            RemoteImageState newState = generateNewState(player);
            images.put(player, newState);
            state = newState;
        }

        //Check state of state
        String loadedState = "READY";
        if (!state.isReady()) {
            // With a loading component present, its own state is embedded, so changes in that
            // component also change this string.
            loadedState = loading == null ? "LOADING" : loading.getState(player, cursor);
        }

        //Return status as state
        return x + "+" + y + "+" + width + "+" + height + "+" + loadedState + "+" + state.getImageUrl();
    }

    @Override
    public RemoteImageComponent clone(Interaction interaction) {
        return new RemoteImageComponent(id, clickAction, hidden, interaction, imageUrl, loading == null ? null : loading.clone(interaction), x, y, width, height, dithering);
    }

    @Override
    public RemoteImageComponent locateOn(Interaction interaction) {
        return (RemoteImageComponent) super.locateOn(interaction);
    }

    @Override
    public void dispose() {
        HandlerList.unregisterAll(this);
        super.dispose();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        //Make sure to allow GC
        images.remove(event.getPlayer());
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public RemoteImageComponent copyWith(String id, String newImageUrl) {
        // Unlike clone, this reuses the same loading component instance and the same interaction.
        return new RemoteImageComponent(id, clickAction, hidden, interaction, newImageUrl, loading, x, y, width, height, dithering);
    }
}
