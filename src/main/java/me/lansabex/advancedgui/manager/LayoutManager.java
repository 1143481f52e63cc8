/*
 * Reads layout files from the plugin's layout folder into Layout objects with Jackson and keeps
 * them in a list. setup passes each .json file to layoutFromJson. That method checks the name and
 * format version, registers the file's fonts, images and GIFs with ResourceManager, and wraps the
 * component tree in a builder that deserializes it on demand for a given interaction. A
 * LayoutLoadEvent is then fired on the main thread. syncFromJson swaps in a new tree for an
 * already loaded layout and restarts the wall and item managers so they rebuild from it. The
 * manager also holds the list of managed map IDs and the current sync connection.
 */
package me.lansabex.advancedgui.manager;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.core.JsonProcessingException;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.JsonNode;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.ObjectMapper;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.databind.module.SimpleModule;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.module.paramnames.ParameterNamesModule;
import me.lansabex.advancedgui.utils.FileUtils;
import me.lansabex.advancedgui.utils.GifFrame;
import me.lansabex.advancedgui.utils.GuiSize;
import me.lansabex.advancedgui.utils.InputHandler;
import me.lansabex.advancedgui.utils.Layout;
import me.lansabex.advancedgui.utils.LayoutExtension;
import me.lansabex.advancedgui.utils.SyncConnection;
import me.lansabex.advancedgui.utils.checks.NumberPlaceholderCheck;
import me.lansabex.advancedgui.utils.components.Component;
import me.lansabex.advancedgui.utils.components.GroupComponent;
import me.lansabex.advancedgui.utils.components.TextComponent;
import me.lansabex.advancedgui.utils.deserializer.ColorDeserializer;
import me.lansabex.advancedgui.utils.deserializer.ComparisonTypeDeserializer;
import me.lansabex.advancedgui.utils.deserializer.FontDeserializer;
import me.lansabex.advancedgui.utils.deserializer.GifDeserializer;
import me.lansabex.advancedgui.utils.deserializer.ImageDeserializer;
import me.lansabex.advancedgui.utils.deserializer.InputHandlerDeserializer;
import me.lansabex.advancedgui.utils.deserializer.InteractionDeserializer;
import me.lansabex.advancedgui.utils.deserializer.TextAlignmentDeserializer;
import me.lansabex.advancedgui.utils.events.LayoutLoadEvent;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class LayoutManager {

    private static LayoutManager instance = null;

    /**
     * This is set when the class loads, so the AdvancedGUI instance must already exist by then.
     */
    private static final File layoutFolder = new File(AdvancedGUI.getInstance().getDataFolder(), "layout/");
    /**
     * Versions are encoded as major*10000 + minor*100 + patch, so this threshold is 1.0.8, or
     * 10008. For example, "1.2.3" gives 10203 and is accepted, while "1.0.7" gives 10007 and is
     * rejected. The ordering only holds while minor and patch stay below 100.
     */
    private static final int LOWEST_FORMAT_VERSION = (1*100*100)+8;

    public static LayoutManager getInstance() {
        return instance == null ? instance = new LayoutManager() : instance;
    }

    private final List<Layout> layouts = new ArrayList<>();
    /**
     * A list, so lookups are linear and the same ID can be added twice.
     */
    private final List<Integer> managedMapIDs = new ArrayList<>();
    private final SimpleModule defaultJsonModule;
    /**
     * Lets Jackson bind constructor parameters to JSON properties by their parameter names, with
     * creators treated as property-based.
     */
    private final SimpleModule parameterNamesModule = new ParameterNamesModule(JsonCreator.Mode.PROPERTIES);
    private SyncConnection syncConnection;

    /**
     * The custom deserializers are registered once here and shared by every mapper this class
     * creates.
     */
    private LayoutManager() {
        defaultJsonModule = new SimpleModule();
        defaultJsonModule.addDeserializer(Font.class, new FontDeserializer());
        defaultJsonModule.addDeserializer(Color.class, new ColorDeserializer());
        defaultJsonModule.addDeserializer(BufferedImage.class, new ImageDeserializer());
        defaultJsonModule.addDeserializer(InputHandler.class, new InputHandlerDeserializer());
        defaultJsonModule.addDeserializer(TextComponent.Alignment.class, new TextAlignmentDeserializer());
        defaultJsonModule.addDeserializer(NumberPlaceholderCheck.ComparisonType.class, new ComparisonTypeDeserializer());
        defaultJsonModule.addDeserializer(GifFrame[].class, new GifDeserializer());
    }

    public void setup(Consumer<String> failedLayoutCallback) {
        if(!layoutFolder.exists())
            layoutFolder.mkdirs();

        // The suffix check ignores case. listFiles returns null if the folder cannot be listed,
        // which the next check covers.
        File[] files = layoutFolder.listFiles((dir, name) -> name.toLowerCase().endsWith(".json"));
        if (files != null) {
            for (File file : files) {
                try {
                    Layout layout = layoutFromJson(FileUtils.readFileToString(file, StandardCharsets.UTF_8));
                    // Names are compared ignoring case, so the second of two files named "Main"
                    // and "main" is rejected. Which file comes first depends on listFiles order,
                    // which is not specified.
                    if (layouts.stream().anyMatch(other -> other.getName().equalsIgnoreCase(layout.getName()))) {
                        throw new IllegalArgumentException("There are multiple layouts with the name: " + layout.getName());
                    }
                    layouts.add(layout);
                } catch (JsonProcessingException | IllegalArgumentException e) {
                    System.err.println("Failed to load layout from '" + file.getName() + "':");
                    System.err.println(e.getMessage());
                    e.printStackTrace();
                    if (failedLayoutCallback != null) {
                        failedLayoutCallback.accept(file.getName());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Layout getLayout(String name) {
        return layouts.stream().filter(layout -> layout.getName().equals(name)).findAny().orElse(null);
    }

    public List<Layout> getLayouts() {
        return layouts;
    }

    public Layout layoutFromJson(String json) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModules(defaultJsonModule, parameterNamesModule);
        JsonNode node = mapper.readTree(json);

        if(!node.hasNonNull("name") || !node.hasNonNull("version"))
            throw new IllegalArgumentException("This file does not seem like a valid AdvancedGUI layout file!");

        // The version needs three dotted numeric parts. A non-numeric part throws
        // NumberFormatException, which is an IllegalArgumentException, so setup reports it like
        // other invalid files.
        String[] versionParts = node.get("version").asText().split("\\.");
        if(Integer.parseInt(versionParts[0])*100*100+Integer.parseInt(versionParts[1])*100+Integer.parseInt(versionParts[2]) < LOWEST_FORMAT_VERSION)
            throw new IllegalArgumentException("This layout file is on an older unsupported version. Please update it through the web editor!");

        String name = node.get("name").asText();
        String metadataGroup = node.has("metadataGroup") ? node.get("metadataGroup").asText() : null;

        System.out.println("Loading layout '" + name + "'...");

        // Resources are registered as soon as the file loads, while the component tree is only
        // read when the builder runs.
        node.get("fonts").forEach(font -> ResourceManager.getInstance().registerFont(font.get("name").asText(), font.get("data").asText()));
        node.get("images").forEach(image -> ResourceManager.getInstance().registerImage(image.get("name").asText(), image.get("data").asText()));
        node.get("gifs").forEach(image -> ResourceManager.getInstance().registerGif(image.get("name").asText(), image.get("data").asText()));

        System.out.println("- Resources done");

        // The component tree is built by this function. Each call reads it from the stored node
        // with an Interaction deserializer bound to the given interaction, on its own copy of the
        // mapper so that no deserializer cached for an earlier interaction is reused.
        Layout layout = new Layout(name, metadataGroup, interaction -> {
            try {
                ObjectMapper treeMapper = mapper.copy().registerModule(new SimpleModule().addDeserializer(Interaction.class, new InteractionDeserializer(interaction)));
                GroupComponent component = treeMapper.readerFor(GroupComponent.class).readValue(node.get("exportedTree").get("finalized"));

                // The listed components are hidden on every tree this builder produces. An unknown
                // locator is logged and skipped.
                node.get("invisible").forEach(locator -> {
                    Component child = component.locate(locator.asText());
                    if(child == null) {
                        System.err.println("Failed to default hide component: " + locator.asText());
                    } else {
                        child.setHidden(true);
                    }
                });

                return component;
            } catch (IOException e) {
                e.printStackTrace();
                // The IOException is rethrown unchecked, keeping only its message.
                throw new IllegalArgumentException(e.getMessage());
            }
        }, new GuiSize(node.get("width").asInt(), node.get("height").asInt()));

        System.out.println("- Components done");

        // The event fires on the main thread on a later tick. When setup runs on the main thread,
        // the layout is already in the list by then.
        Bukkit.getScheduler().runTask(AdvancedGUI.getInstance(), () -> {
            Bukkit.getPluginManager().callEvent(new LayoutLoadEvent(layout));
        });

        return layout;
    }

    // Sync only method
    public void syncFromJson(String json) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModules(defaultJsonModule, parameterNamesModule);
        JsonNode node = mapper.readTree(json);

        // The sync message must name a layout that is already loaded, matched exactly.
        String name = node.get("name").asText();
        Layout layout = getLayout(name);

        if(layout == null)
            throw new IllegalArgumentException("Failed layout sync! No layout found with name: " + name);

        // Interactions in the new tree are bound to the layout's default interaction. This mapper
        // is created per call, so the binding does not leak into other loads.
        mapper.registerModule(new SimpleModule().addDeserializer(Interaction.class, new InteractionDeserializer(layout.getDefaultInteraction())));

        // Here the tree arrives as a JSON string nested inside the message, so it is parsed a
        // second time, unlike the exportedTree node read from files.
        JsonNode componentNode = mapper.readTree(node.get("componentTree").asText());
        GroupComponent component = mapper.readerFor(GroupComponent.class).readValue(componentNode);

        List<Component> hidden = new ArrayList<>();
        node.get("invisible").forEach(locator -> {
            Component child = component.locate(locator.asText());
            if(child == null) {
                System.err.println("Failed to default hide component: " + locator.asText());
            } else {
                hidden.add(child);
            }
        });
        layout.syncExchange(component, hidden);

        // Each manager is shut down before setup runs again so its repeating task is not started
        // twice. Both restarts run on the main thread, walls first and then items.
        Bukkit.getScheduler().runTask(AdvancedGUI.getInstance(), () -> {

            GuiWallManager.getInstance().shutdown();
            GuiWallManager.getInstance().setup();

            GuiItemManager.getInstance().shutdown();
            GuiItemManager.getInstance().setup();

        });
    }

    public void reload(Consumer<String> failedLayoutCallback) {
        // Only the layout list is cleared. Resources already registered with ResourceManager stay
        // as they are.
        layouts.clear();

        setup(failedLayoutCallback);
    }

    public void registerLayoutExtension(LayoutExtension layoutExtension, Plugin plugin) {
        // Layouts that are already loaded are replayed to the extension first. Registering it
        // afterwards means it only receives later LayoutLoadEvents through the event system.
        layouts.forEach(layout -> layoutExtension.onLayoutLoad(new LayoutLoadEvent(layout)));
        Bukkit.getPluginManager().registerEvents(layoutExtension, plugin);
    }

    public void shutdownSync() {
        if(syncConnection != null) {
            // Clearing the field after closing makes repeated calls do nothing.
            syncConnection.close();
            syncConnection = null;
        }
    }

    public void addManagedMapID(int id) {
        managedMapIDs.add(id);
    }

    public boolean isManagedMapID(int mapID) {
        return managedMapIDs.contains(mapID);
    }

    public SyncConnection getSyncConnection() {
        return syncConnection;
    }

    public void setSyncConnection(SyncConnection syncConnection) {
        this.syncConnection = syncConnection;
    }
}
