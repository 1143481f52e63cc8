/*
 * Describes a named GUI of a fixed frame size and owns the default interaction built from a
 * template tree generator. render draws an interaction's component tree to one image, cuts it into
 * 128 by 128 frames of map colour bytes, and caches the frames by state string, so equal states
 * share one render. getCachedRenderData lets callers compare against a previous state without
 * rendering. Text passes through an ordered chain of processors. syncExchange swaps the template
 * tree in place and clears the cache.
 */
package me.lansabex.advancedgui.utils;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import me.clip.placeholderapi.PlaceholderAPI;
import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.utils.components.Component;
import me.lansabex.advancedgui.utils.components.GroupComponent;
import me.lansabex.advancedgui.utils.interactions.DefaultInteraction;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;

public class Layout {

    /**
     * The cache holds frames for at most 25 states, and each entry also expires 10 minutes after
     * its last access.
     */
    private static final int CACHE_SIZE = 25;

    private final String name;
    private final String metadataGroupName;
    private final GuiSize size;
    private final Interaction defaultInteraction;
    private Cache<String, byte[][]> renderCache;

    /**
     * Processors are applied in list order: registered ones first, then metadata, PlaceholderAPI
     * when present, then modifiers.
     */
    private List<TextProcessor> textProcessors = new ArrayList<>();

    public Layout(String name, String metadataGroupName, Function<Interaction, GroupComponent> templateTreeGenerator, GuiSize guiSize) {
        this.name = name;
        if(metadataGroupName != null) {
            this.metadataGroupName = metadataGroupName;
        }else {
            this.metadataGroupName = name;
        }
        this.size = guiSize;

        defaultInteraction = new DefaultInteraction(this, templateTreeGenerator);
        renderCache = CacheBuilder.newBuilder().maximumSize(CACHE_SIZE).expireAfterAccess(10, TimeUnit.MINUTES).build();

        textProcessors.add(new MetadataTextProcessor());
        if(AdvancedGUI.getInstance().isPapiSupport()) textProcessors.add((player, interaction, text) -> PlaceholderAPI.setPlaceholders(player, text));
        textProcessors.add(new ModifierTextProcessor());
    }

    /**
     * A null state is computed from the tree. The cache is keyed by the state string alone, so
     * equal states must draw the same image whatever the player or cursor.
     */
    public byte[][] render(Player player, Interaction interaction, GuiPoint cursorPosition, String state) {
        if(state == null) {
            state = interaction.getComponentTree().getState(player, cursorPosition);
        }
        try {
            return renderCache.get(state, () -> {
                BufferedImage image = new BufferedImage(size.getWidth()*GuiSize.FRAME_RES, size.getHeight()*GuiSize.FRAME_RES, BufferedImage.TYPE_INT_ARGB);
                Graphics graphics = image.getGraphics();
                interaction.getComponentTree().apply(graphics, player, cursorPosition);

                return flatten(image);
            });
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Returns null when the cache loader fails, after printing the stack trace.
        return null;
    }

    public byte[][] getCachedRenderData(String state) {
        return renderCache.getIfPresent(state);
    }

    private byte[][] flatten(BufferedImage image) {
        // Allocates one 16384-byte array per frame. Frames are ordered x + y * width and pixels v
        // * 128 + u, so on a 2 by 2 GUI the bottom-right frame is index 3.
        byte[][] frames = new byte[size.getHeight()*size.getWidth()][GuiSize.FRAME_RES*GuiSize.FRAME_RES];

        for (int x = 0; x < size.getWidth(); x++) {
            for (int y = 0; y < size.getHeight(); y++) {
                BufferedImage frame = image.getSubimage(x*GuiSize.FRAME_RES, y*GuiSize.FRAME_RES, GuiSize.FRAME_RES, GuiSize.FRAME_RES);

                byte[] mapColors = VersionMediator.getMapColors();
                for (int v = 0; v < GuiSize.FRAME_RES; v++) {
                    for (int u = 0; u < GuiSize.FRAME_RES; u++) {
                        int col = frame.getRGB(u, v);

                        // Pixels with alpha below 122 become map colour 0; the others are looked
                        // up by their 24-bit RGB value.
                        if(((col>>24)&0xFF)<122) {
                            frames[x+y*size.getWidth()][v*GuiSize.FRAME_RES+u] = 0;
                        }else{
                            frames[x+y*size.getWidth()][v*GuiSize.FRAME_RES+u] = mapColors[col&0xFFFFFF];
                        }
                    }
                }
            }
        }

        return frames;
    }

    public String processText(Player player, Interaction interaction, String text){
        for(TextProcessor textProcessor:textProcessors){
            text = textProcessor.processText(player, interaction, text);
        }
        return text;
    }

    public void registerTextProcessor(TextProcessor textProcessor) {
        // New processors are inserted at the front, so the most recently registered one runs
        // first.
        textProcessors.add(0, textProcessor);
    }

    public void unregisterTextProcessor(TextProcessor textProcessor) {
        textProcessors.remove(textProcessor);
    }

    public GroupComponent getTemplateComponentTree() {
        return defaultInteraction.getComponentTree();
    }

    public String getName() {
        return name;
    }

    public GuiSize getSize() {
        return size;
    }

    public Interaction getDefaultInteraction() {
        return defaultInteraction;
    }

    public String getMetadataGroupName() {
        return metadataGroupName;
    }

    /**
     * Exchanges the component tree and resets hidden values
     */
    public void syncExchange(GroupComponent componentTree, List<Component> defaultHidden) {

        // we are keeping the instance so all other references are valid
        this.getTemplateComponentTree().setClickAction(componentTree.getClickAction());
        // The template's component list is refilled in place, so interactions holding the template
        // tree see the new components.
        this.getTemplateComponentTree().getComponents().clear();
        this.getTemplateComponentTree().getComponents().addAll(componentTree.getComponents());
        defaultHidden.forEach(component -> {
            component.setHidden(true);
        });

        // Cached frames were drawn from the old tree, so every entry is discarded.
        renderCache.invalidateAll();
    }

}
