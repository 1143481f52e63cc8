/*
 * Runs a GUI on a grid of item frames hanging on a wall. The constructor computes a bounding box
 * just in front of the wall. When no map IDs are given, it checks that the frames are there,
 * creates one map per frame and places the maps, then starts the shared render loop. Nearby
 * players who are not interacting get the layout's default interaction with no cursor through
 * displayStandbyScreen. Their standby state is kept in the same lastState map, so the base class's
 * change detection covers both modes. The cursor is the point where a player's gaze meets the
 * wall.
 */
package me.lansabex.advancedgui.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.manager.GuiWallManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class GuiWallInstance extends GuiInstance {

    private final int id;
    private final int activationRadius;

    private final GuiLocation location;
    private final BoundingBox boundingBox;

    /**
     * Holds the players given the standby screen on the last call; those no longer in range lose
     * their saved state on the next call.
     */
    private Collection<Player> previousStandbyPlayers = new ArrayList<Player>();

    public GuiWallInstance(int id, Layout layout, int activationRadius, GuiLocation location) {
        this(id, layout, activationRadius, location, null);
    }

    /**
     * Passing mapIDs restores an existing wall and skips frame lookup and map creation; null
     * builds a new one.
     */
    public GuiWallInstance(int id, Layout layout, int activationRadius, GuiLocation location, int[] mapIDs) {
        super(layout, mapIDs, false, GuiType.WALL);
        this.id = id;
        this.activationRadius = activationRadius;
        this.location = location;

        // The box starts 0.9375 along the wall normal and ends 0.0625 behind the wall surface,
        // spanning the GUI's width and height in blocks, so frames hanging on the wall fall inside.
        Vector corner = location.toVector().add(location.getDirection().getGuiSupportVector())
                .add(location.getDirection().getNormalVector().multiply(0.9375));

        // The opposite corner lies back through the wall by one block along the normal and across
        // the GUI's full width and height.
        Vector span = location.getDirection().getNormalVector().multiply(-1)
                .add(location.getDirection().getXDirection().multiply(layout.getSize().getWidth()))
                .add(location.getDirection().getYDirection().multiply(layout.getSize().getHeight()));

        boundingBox = new BoundingBox(corner, corner.clone().add(span));

        if(mapIDs == null) {
            World world = location.getWorld();
            // The frames are entities, so the chunks at both corners are loaded before the frames
            // are queried.
            boundingBox.getMaxCorner().toLocation(world).getChunk().load();
            boundingBox.getMinCorner().toLocation(world).getChunk().load();

            // Requires exactly one found frame per map, so too few frames inside the box stop
            // construction, and so do too many.
            if(this.queryItemFrames().size() != layout.getSize().getFrameCount()) {
                throw new IllegalArgumentException("Could not locate required frames for the given layout!");
            }

            int[] generatedMapIDs = new int[layout.getSize().getFrameCount()];
            for (int i = 0; i < generatedMapIDs.length; i++) {
                generatedMapIDs[i] = this.generateMapID();
            }

            // The IDs are stored before populateFrames, which reads them back.
            this.setMapIDs(generatedMapIDs);

            if(AdvancedGUI.getInstance().getConfigOptions().isInstantWorldSave()) {
                Bukkit.getWorlds().get(0).save();
            }

            populateFrames();
        }

        startRendering();
    }

    /**
     * Each frame gets the map at index x + y * width, the same frame order Layout.flatten
     * produces; on a 3-wide wall the frame at x 1, y 2 gets map 7.
     */
    public void populateFrames(){
        List<FrameContainer> itemFrames = this.queryItemFrames();
        int[] mapIDs = getMapIDs();

        for (FrameContainer frame : itemFrames) {
            frame.activate(mapIDs[frame.getX()+ frame.getY() * layout.getSize().getWidth()], location.getDirection());
        }
    }

    /**
     * Renders the default interaction for each player with an invalid cursor. It sends only when
     * the player's saved state differs, and then only the frames that differ from the previous
     * state's cache.
     */
    public void displayStandbyScreen(Collection<Player> players){

        for(Player player:players){

            String state = layout.getDefaultInteraction().getComponentTree().getState(player, GuiPoint.INVALID);
            String lastState = this.lastState.get(player);

            if(!state.equals(lastState)) {
                this.lastState.put(player, state);
                byte[][] renderData = layout.render(player, layout.getDefaultInteraction(), GuiPoint.INVALID, state);
                byte[][] cachedRenderData = lastState != null ? layout.getCachedRenderData(lastState) : null;

                sendRenderData(player, renderData, cachedRenderData, null, false);
            }
        }

        // Players who left standby and are not interacting lose their saved state, so they are
        // redrawn in full when they come back.
        for(Player player:previousStandbyPlayers){
            if(!players.contains(player) && !interactions.containsKey(player)){
                lastState.remove(player);
            }
        }

        this.previousStandbyPlayers = players;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public GuiLocation getLocation() {
        return location;
    }

    public Location getCenter() {
        return location.getCenter(layout.getSize());
    }

    public int getId() {
        return id;
    }

    public int getActivationRadius() {
        return activationRadius;
    }

    @Override
    public GuiPoint getCursor(Player player) {
        // Uses the eye location, so the ray starts at the player's eyes rather than their feet.
        return location.computeIntersection(layout.getSize(), player.getEyeLocation());
    }

    /**
     * Finds item frames inside the box, facing the wall's direction where the server version
     * supports facing. Each frame gets its grid column and row from its block offset to the
     * anchor, and frames outside the grid are dropped.
     */
    public List<FrameContainer> queryItemFrames() {
        return location.getWorld().getEntities().stream()
                .filter(entity ->
                        VersionMediator.isItemFrame(entity)
                                && (!VersionMediator.supportEntityFacing() || entity.getFacing() == location.getDirection().getBlockFace())
                                && boundingBox.contains(entity.getLocation().toVector())
                )
                .map(entity -> {
                    Location location = entity.getLocation();
                    Vector locationOffset = new Vector(location.getBlockX(), location.getBlockY(), location.getBlockZ())
                            .subtract(this.location.toVector());
                    // Dot products with the wall's axes give the column and row; the int cast
                    // truncates toward zero.
                    int x = (int) locationOffset.dot(this.location.getDirection().getXDirection());
                    int y = (int) locationOffset.dot(this.location.getDirection().getYDirection());

                    int height = layout.getSize().getHeight();
                    int width = layout.getSize().getWidth();
                    if(y >= 0 && y < height && x >= 0 && x < width) {
                        ItemFrame itemFrame = (ItemFrame) entity;
                        return new FrameContainer(itemFrame, x, y);
                    }
                    else {
                        return null;
                    }

                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    public boolean isInArea(Location location) {
        // The squared distance to the center is compared with activationRadius as given, so a
        // value of 25 covers players within 5 blocks.
        Vector center = this.getCenter().toVector();
        return this.location.getWorld().equals(location.getWorld()) && center.distanceSquared(location.toVector()) <= activationRadius;
    }

    public boolean isInSight(Location location) {
        Vector center = this.getCenter().toVector();
        // SIGHT_RADIUS is the square of 50 blocks.
        return this.location.getWorld().equals(location.getWorld()) && center.distanceSquared(location.toVector()) <= GuiWallManager.SIGHT_RADIUS;
    }

    @Override
    public void startInteraction(Player player) {
        // With hidePlayers on, the joining player and the players already interacting stop seeing
        // each other.
        super.startInteraction(player);
        if(AdvancedGUI.getInstance().getConfigOptions().isHidePlayers()) {
            interactions.keySet().forEach(p -> {
                p.hidePlayer(AdvancedGUI.getInstance(), player);
                player.hidePlayer(AdvancedGUI.getInstance(), p);
            });
        }
    }

    @Override
    public void endInteraction(Player player) {
        // The state is read before super clears it and put back afterwards, so the standby screen
        // that follows does not resend unchanged frames.
        String state = lastState.get(player);
        super.endInteraction(player);
        lastState.put(player, state);
        // Adding the player here means the next standby pass clears that state if the player is no
        // longer in range.
        previousStandbyPlayers.add(player);
        if(AdvancedGUI.getInstance().getConfigOptions().isHidePlayers()) {
            // super has already removed the leaving player, so only the players still interacting
            // become visible to them again.
            interactions.keySet().forEach(p -> {
                p.showPlayer(AdvancedGUI.getInstance(), player);
                player.showPlayer(AdvancedGUI.getInstance(), p);
            });
        }
    }
}
