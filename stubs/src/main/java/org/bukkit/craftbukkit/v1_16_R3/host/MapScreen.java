// Stand-in host helper: decodes the MAP packets a player received into map contents, cursors and a PNG.
package org.bukkit.craftbukkit.v1_16_R3.host;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import net.minecraft.server.v1_16_R3.MapIcon;

public class MapScreen {

    /** Base colours 0..58 of 1.16 (map-palette.md), 6 hex digits each. */
    private static final String BASES = "0000007FB238F7E9A3C7C7C7FF0000A0A0FFA7A7A7007C00FFFFFFA4A8B8976D4D7070704040FF8F7748FFFCF5D87F33"
            + "B24CD86699D8E5E5337FCC19F27FA54C4C4C9999994C7F997F3FB2334CB2664C33667F33993333191919FAEE4D5CDBD54A80FF00D93A"
            + "815631700200D1B1A19F522495576C706C8ABA8524677535A04D4E392923876B62575C5C7A49584C3E5C4C32234C522A8E3C2E251610"
            + "BD3031943F615C191D167E863A8E8C562C3E14B485";
    private static final int[] SHADES = {180, 220, 255, 135};

    /** Latest 128x128 content of each map id (all transparent until data arrives). */
    public static Map<Integer, byte[]> contents(List<PacketContainer> received) {
        Map<Integer, byte[]> contents = new TreeMap<>();
        for (PacketContainer packet : received) {
            if (packet.getType() != PacketType.Play.Server.MAP) {
                continue;
            }
            StructureModifier<Integer> integers = packet.getIntegers();
            byte[] content = contents.computeIfAbsent(integers.read(0), id -> new byte[128 * 128]);
            byte[] data = (byte[]) packet.getModifier().read(9);
            int x = integers.read(1), y = integers.read(2), width = integers.read(3), height = integers.read(4);
            for (int row = 0; data != null && data.length > 0 && row < height && y + row < 128; row++) {
                for (int column = 0; column < width && x + column < 128; column++) {
                    content[(y + row) * 128 + x + column] = data[row * width + column];
                }
            }
        }
        return contents;
    }

    /** Latest icons of each map id, as x, y pairs (pixel = (b + 128) / 2). */
    public static Map<Integer, byte[]> cursors(List<PacketContainer> received) {
        Map<Integer, byte[]> cursors = new TreeMap<>();
        for (PacketContainer packet : received) {
            if (packet.getType() == PacketType.Play.Server.MAP) {
                Object[] icons = (Object[]) packet.getModifier().read(4);
                byte[] positions = new byte[icons == null ? 0 : icons.length * 2];
                for (int i = 0; i < positions.length / 2; i++) {
                    positions[2 * i] = ((MapIcon) icons[i]).getX();
                    positions[2 * i + 1] = ((MapIcon) icons[i]).getY();
                }
                cursors.put(packet.getIntegers().read(0), positions);
            }
        }
        return cursors;
    }

    /** Each map id a 128x128 tile, left to right in id order; transparent as a checker, cursors as red crosses. */
    public static void savePng(List<PacketContainer> received, File png) {
        Map<Integer, byte[]> contents = contents(received);
        Map<Integer, byte[]> cursors = cursors(received);
        BufferedImage image = new BufferedImage(Math.max(1, contents.size()) * 128, 128, BufferedImage.TYPE_INT_RGB);
        int tile = 0;
        for (Map.Entry<Integer, byte[]> entry : contents.entrySet()) {
            for (int i = 0; i < 128 * 128; i++) {
                image.setRGB(tile * 128 + i % 128, i / 128, colour(entry.getValue()[i], i));
            }
            byte[] positions = cursors.get(entry.getKey());
            for (int i = 0; i < positions.length; i += 2) {
                int x = (positions[i] + 128) / 2, y = (positions[i + 1] + 128) / 2;
                for (int d = -2; d <= 2; d++) {
                    if (x + d >= 0 && x + d < 128) {
                        image.setRGB(tile * 128 + x + d, y, 0xFF0000);
                    }
                    if (y + d >= 0 && y + d < 128) {
                        image.setRGB(tile * 128 + x, y + d, 0xFF0000);
                    }
                }
            }
            tile++;
        }
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int colour(byte pixel, int i) {
        int base = (pixel & 255) / 4, shade = SHADES[pixel & 3];
        if (base == 0 || base > 58) {
            return (i % 128 / 8 + i / 128 / 8) % 2 == 0 ? 0xFFFFFF : 0xCCCCCC;
        }
        int rgb = Integer.parseInt(BASES.substring(base * 6, base * 6 + 6), 16);
        return (rgb >> 16) * shade / 255 << 16 | (rgb >> 8 & 255) * shade / 255 << 8 | (rgb & 255) * shade / 255;
    }
}
