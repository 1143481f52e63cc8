/*
 * Draws text whose placeholders are filled in for each player through the interaction's layout,
 * and caches one rendered Text per player. The constructor registers the component as an event
 * listener, so a player's cache entry is dropped when they quit. dispose unregisters the listener.
 * Every instance registers separately, including each clone.
 */
package me.lansabex.advancedgui.utils.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonIgnore;
import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.Text;
import me.lansabex.advancedgui.utils.actions.Action;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlaceholderTextComponent extends TextComponent implements Listener {

    @JsonIgnore
    private final Map<Player, Text> playerText;

    public PlaceholderTextComponent(String id, Action clickAction, boolean hidden, Interaction interaction, int x, int y, Font font, String text, Color color, Alignment alignment) {
        super(id, clickAction, hidden, interaction, x, y, font, text, color, alignment);
        playerText = new HashMap<>();
        Bukkit.getPluginManager().registerEvents(this, AdvancedGUI.getInstance());
    }

    @Override
    public void apply(Graphics graphic, Player player, GuiPoint cursor) {
        String text = getText(player);
        Text cached = playerText.get(player);
        // The Text is rebuilt only when the processed string differs from the cached one. A change
        // of color or font alone does not rebuild it.
        if (cached == null || !cached.getRawText().equals(text)) {
            cached = new Text(text, getColor(), getFont());
            playerText.put(player, cached);
        }
        super.applyText(graphic, player, cursor, cached);
    }

    @Override
    public String getState(Player player, GuiPoint cursor) {
        // Appending the processed text changes the state whenever a placeholder's output changes,
        // even if the template stays the same.
        return super.getState(player, cursor) + getText(player);
    }

    @Override
    public boolean isInBounds(Player player, GuiPoint cursor) {
        // Uses the Text built by this player's last apply, so the bounds follow the text drawn
        // last.
        return super.isInBounds(player, cursor, playerText.get(player));
    }

    @Override
    public PlaceholderTextComponent clone(Interaction interaction) {
        // Passes the raw template, not the processed text, so the copy fills in placeholders on
        // its own.
        return new PlaceholderTextComponent(id, clickAction, hidden, interaction, getX(), getY(), getFont(), getText(), getColor(), alignment);
    }

    @Override
    public PlaceholderTextComponent locateOn(Interaction interaction) {
        return (PlaceholderTextComponent) super.locateOn(interaction);
    }

    private String getText(Player player) {
        return interaction.getLayout().processText(player, interaction, getText());
    }

    @Override
    public void dispose() {
        super.dispose();
        HandlerList.unregisterAll(this);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        playerText.remove(event.getPlayer());
    }

}
