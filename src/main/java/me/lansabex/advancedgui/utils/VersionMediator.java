/*
 * Hides differences between Minecraft server versions behind static methods keyed on the minor
 * version parsed from a string such as v1_16_R3. setup must run first: it stores the version,
 * loads the map color table for that range from the plugin's resources and calls reload. reload
 * finds the map icon classes, the cursor icon and the filled map material through reflection and
 * reads cursor settings from the plugin's config options. The other methods then branch on
 * versionNumber to choose an API call or a packet field layout. All state is static and shared by
 * every caller.
 */
package me.lansabex.advancedgui.utils;

import com.comphenix.protocol.events.PacketContainer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

import me.lansabex.advancedgui.AdvancedGUI;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapView;

/**
 * Class used to get version specific objects,
 * making sure our plugin is always compatable with different versions.
 */
public class VersionMediator {

    /**
     * Minor version, for example 16 for v1_16_R3; every version branch compares against it.
     */
    private static int versionNumber;
    private static String version;

    private static Constructor<?> mapIconConstructor;
    private static Object playerIcon;
    private static Class<?> mapClass;
    private static Material filledMap;

    private static Method getMapViewIdMethod;

    private static Constructor<?> mapDataConstructor17;

    private static byte[] mapColors;

    /**
     * Setup statics used in VersionMediator.
     */
    public static void setup(String version) {
        VersionMediator.version = version;
        String[] versionParts = VersionMediator.version.split("_");
        // The second underscore-separated part is the minor version, so v1_13_R2 gives 13; a
        // string with no underscore or a non-numeric part throws here.
        versionNumber = Integer.parseInt(versionParts[1]);

        System.out.println("Enabling version support for " + VersionMediator.version + " (" + versionNumber + ")");

        // Chooses one of three color tables: below 12 uses 8, 12 to 15 uses 12, 16 and above uses
        // 16; version 14 loads mapColors_V12.dat.
        String codeVersion = "8";

        if (versionNumber >= 16) {
            codeVersion = "16";
        } else if (versionNumber >= 12) {
            codeVersion = "12";
        }

        try (final InputStream in = AdvancedGUI.getInstance().getResource("mapColors/mapColors_V" + codeVersion + ".dat");
             final ObjectInputStream objectIn = new ObjectInputStream(in)) {
            // Read failures are only printed, leaving mapColors null while setup still goes on to
            // reload.
            mapColors = (byte[]) objectIn.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        reload();
    }

    public static Object getEmptyMapIcon() {
        // Before 17 icons travel as a typed MapIcon array, from 17 as a List; an empty one of the
        // right kind carries no cursor.
        return (versionNumber < 17 ? Array.newInstance(mapClass, 0) : Collections.emptyList());
    }

    public static Object getMapIcon(byte x, byte y) {
        Object mapIcon = null;
        try {
            // The configured rotation is narrowed to a byte, as the icon constructor expects.
            byte rot = (byte) AdvancedGUI.getInstance().getConfigOptions().getCursorRotation();
            // From 13 the icon constructor takes a fifth argument, which is passed as null here.
            if (versionNumber < 13) {
                mapIcon = mapIconConstructor.newInstance(playerIcon, x, y, rot);
            } else {
                mapIcon = mapIconConstructor.newInstance(playerIcon, x, y, rot, null);
            }
            if (versionNumber < 17) {
                final Object[] mapIcons = (Object[]) Array.newInstance(mapClass, 1);
                mapIcons[0] = mapIcon;
                return mapIcons;
            } else {
                ArrayList<Object> mapIcons = new ArrayList<>();
                mapIcons.add(mapIcon);
                return mapIcons;
            }
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getMapID(ItemStack item) {
        // Before 14 the map id lives in item durability, except on v1_13_R2, which already uses
        // MapMeta; so v1_13_R1 uses durability and v1_13_R2 does not.
        if (versionNumber < 14 && !version.equals("v1_13_R2")) {
            return item.getDurability();
        } else {
            MapMeta meta = (MapMeta) item.getItemMeta();
            // -1 marks an item with no meta or no map view.
            if (meta == null || meta.getMapView() == null) {
                return -1;
            } else {
                return meta.getMapView().getId();
            }
        }
    }

    public static void setMapID(ItemStack item, int id) {
        if (versionNumber < 14 && !version.equals("v1_13_R2")) {
            item.setDurability((short) id);
        } else {
            MapMeta mapMeta = (MapMeta) item.getItemMeta();
            // Bukkit returns a copy from getItemMeta, so the change only sticks once setItemMeta
            // writes it back.
            mapMeta.setMapId(id);
            item.setItemMeta(mapMeta);
        }
    }

    public static int getMapViewID(MapView mapView) {
        try {
            if (versionNumber < 14 && !version.equals("v1_13_R2")) {
                // getId returns a short on the older API and an int on newer ones, so the
                // reflective result is unboxed with the matching type.
                return (Short) getMapViewIdMethod.invoke(mapView);
            } else {
                return (int) getMapViewIdMethod.invoke(mapView);
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            // Reflection failures are turned into an unchecked exception because no id can be
            // returned.
            throw new RuntimeException("Version mediation failed!");
        }
    }

    public static Material getFilledMap() {
        return filledMap;
    }

    public static ItemStack getItemInHand(Player player) {
        if (versionNumber < 10) {
            return player.getInventory().getItemInHand();
        } else {
            return player.getInventory().getItemInMainHand();
        }
    }

    public static void changeItemFrameVisibility(ItemFrame frame, boolean visible) {
        // Below 16 nothing happens, so the frame keeps its current visibility.
        if (versionNumber >= 16) {
            frame.setVisible(visible);
        }
    }

    public static byte[] getMapColors() {
        return mapColors;
    }

    public static void writeMapPacket(PacketContainer packet, int mapID, Object mapIcons, byte[] renderData) {
        packet.getModifier()
                .write(0, mapID) //ID
                .write(1, (byte) 4); //Scale
        // An empty renderData sends icons only: before 17 no pixel fields are written, from 17 the
        // map data is null.
        boolean updateData = renderData.length != 0;
        // Field positions shift by version: from 9 a boolean follows the scale, and from 14 to 16
        // another follows. The icon field ends up at index 2 below 9, 3 from 9 to 13, 4 from 14 to
        // 16, and 3 from 17.
        int fieldIndex = 2;
        if (versionNumber >= 9) {
            packet.getModifier().write(
                    fieldIndex++,
                    false);
        }
        if (versionNumber > 13 && versionNumber < 17) {
            packet.getModifier().write(
                    fieldIndex++,
                    true);
        }
        //Icons
        if (versionNumber < 17) {
            // Before 17 the image region is written field by field: X, then Y, width, height and
            // bytes, covering the whole frame from 0,0.
            packet.getModifier().write(fieldIndex, mapIcons)
                    //X-Position
                    .write(fieldIndex + 1, 0);
            if (updateData) {
                packet.getModifier()
                        .write(fieldIndex + 2, 0) //Y-Position
                        .write(fieldIndex + 3, GuiSize.FRAME_RES) //Width
                        .write(fieldIndex + 4, GuiSize.FRAME_RES) //Height
                        .write(fieldIndex + 5, renderData); //Image data
            }
        } else {
            Object mapData;
            try {
                if (!updateData) {
                    mapData = null;
                } else {
                    // From 17 the region and bytes are bundled into one object built with the
                    // reflected constructor.
                    mapData = mapDataConstructor17.newInstance(0, 0, GuiSize.FRAME_RES, GuiSize.FRAME_RES, renderData);
                }
                packet.getModifier().write(
                        fieldIndex,
                        mapIcons)
                        .write(fieldIndex + 1, mapData);
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isItemFrame(Entity entity) {
        // Glow item frames are only checked from 17 on.
        return entity.getType() == EntityType.ITEM_FRAME || (versionNumber >= 17 && entity.getType() == EntityType.GLOW_ITEM_FRAME);
    }

    public static boolean supportEntityFacing() {
        return versionNumber >= 14;
    }

    public static boolean hasOnlyOneHand() {
        return versionNumber <= 8;
    }

    public static boolean hasTabCompleteEvent() {
        return versionNumber >= 11;
    }

    public static void reload() {
        try {
            if (versionNumber >= 17) {
                // Takes the first public constructor, so this relies on that class exposing the
                // expected one at index 0; the same holds for the icon constructor below.
                mapDataConstructor17 = Class.forName("net.minecraft.world.level.saveddata.maps.WorldMap$b").getConstructors()[0];
            }
            // From 17 the class has a fixed package; before that the package contains the version
            // string, such as net.minecraft.server.v1_16_R3.MapIcon.
            mapClass = Class.forName(versionNumber >= 17 ? "net.minecraft.world.level.saveddata.maps.MapIcon" : "net.minecraft.server." + version + ".MapIcon");
            mapIconConstructor = mapClass.getConstructors()[0];

            int icon = AdvancedGUI.getInstance().getConfigOptions().getCursorIcon();
            if (versionNumber < 11) {
                // Before 11 the icon type is a raw byte; from 11 it is the enum constant at the
                // configured index, so that index must lie within the enum.
                playerIcon = (byte) icon;
            } else {
                Class<?> mapIconTypeClass = Class.forName(versionNumber >= 17 ? "net.minecraft.world.level.saveddata.maps.MapIcon$Type" : "net.minecraft.server." + version + ".MapIcon$Type");
                playerIcon = mapIconTypeClass.getEnumConstants()[icon];
            }

            getMapViewIdMethod = MapView.class.getMethod("getId");
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
            // A missing class or method is fatal and the exception propagates out of setup or
            // reload.
            throw new IllegalArgumentException("Failed to initialize version-mediator");
        }

        // Newer APIs name the filled map filled_map; when that lookup fails, the older name map is
        // used.
        filledMap = Material.matchMaterial("filled_map");
        if (filledMap == null) {
            filledMap = Material.matchMaterial("map");
        }
    }

    public static boolean hasFreezeBug() {
        return versionNumber <= 10;
    }
}
