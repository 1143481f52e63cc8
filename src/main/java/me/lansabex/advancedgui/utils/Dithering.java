package me.lansabex.advancedgui.utils;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.stream.IntStream;

/**
 * The map palette and Floyd-Steinberg dithering onto it.
 * Its main writes the map colour tables (mapColors/*.dat) during the build.
 */
public class Dithering {

    /**
     * Base colours by index; base 0 is transparent and never matched.
     */
    private static final int[] BASES = {
            0x000000, 0x7FB238, 0xF7E9A3, 0xC7C7C7, 0xFF0000, 0xA0A0FF, 0xA7A7A7, 0x007C00, 0xFFFFFF, 0xA4A8B8,
            0x976D4D, 0x707070, 0x4040FF, 0x8F7748, 0xFFFCF5, 0xD87F33, 0xB24CD8, 0x6699D8, 0xE5E533, 0x7FCC19,
            0xF27FA5, 0x4C4C4C, 0x999999, 0x4C7F99, 0x7F3FB2, 0x334CB2, 0x664C33, 0x667F33, 0x993333, 0x191919,
            0xFAEE4D, 0x5CDBD5, 0x4A80FF, 0x00D93A, 0x815631, 0x700200, 0xD1B1A1, 0x9F5224, 0x95576C, 0x706C8A,
            0xBA8524, 0x677535, 0xA04D4E, 0x392923, 0x876B62, 0x575C5C, 0x7A4958, 0x4C3E5C, 0x4C3223, 0x4C522A,
            0x8E3C2E, 0x251610, 0xBD3031, 0x943F61, 0x5C191D, 0x167E86, 0x3A8E8C, 0x562C3E, 0x14B485};

    /**
     * Multipliers (out of 255) of the shades 0 to 3.
     */
    private static final int[] SHADES = {180, 220, 255, 135};

    /**
     * RGB of every map colour byte (base * 4 + shade).
     */
    private static final int[] COLORS = new int[BASES.length * 4];

    static {
        for (int i = 0; i < COLORS.length; i++) {
            int base = BASES[i >> 2], m = SHADES[i & 3];
            COLORS[i] = ((base >> 16 & 255) * m / 255) << 16 | ((base >> 8 & 255) * m / 255) << 8 | (base & 255) * m / 255;
        }
    }

    public static void floydSteinbergDithering(BufferedImage image) {
        byte[] table = VersionMediator.getMapColors();
        int width = image.getWidth(), height = image.getHeight();
        // Errors in sixteenths, per channel, for this row and the next (one pixel of margin on each side).
        int[] error = new int[(width + 2) * 3], next = new int[(width + 2) * 3], value = new int[3];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = image.getRGB(x, y);
                if (argb >>> 24 == 0) {
                    continue;
                }
                for (int c = 0; c < 3; c++) {
                    value[c] = Math.max(0, Math.min(255, (argb >> (16 - 8 * c) & 255) + error[(x + 1) * 3 + c] / 16));
                }
                int color = COLORS[table[value[0] << 16 | value[1] << 8 | value[2]] & 255];
                image.setRGB(x, y, argb & 0xFF000000 | color);
                for (int c = 0; c < 3; c++) {
                    int diff = value[c] - (color >> (16 - 8 * c) & 255);
                    error[(x + 2) * 3 + c] += diff * 7;
                    next[x * 3 + c] += diff * 3;
                    next[(x + 1) * 3 + c] += diff * 5;
                    next[(x + 2) * 3 + c] += diff;
                }
            }
            int[] row = error;
            error = next;
            next = row;
            Arrays.fill(next, 0);
        }
    }

    /**
     * Writes mapColors_V8, _V12 and _V16.dat into the given folder, unless they are there:
     * each a serialised byte[16777216] giving the nearest map colour byte of every RGB colour.
     */
    public static void main(String[] args) throws IOException {
        String[] versions = {"8", "12", "16"};
        int[] ends = {36 * 4, 52 * 4, 59 * 4};
        File dir = new File(args[0]);
        boolean present = true;
        for (String version : versions) {
            present &= new File(dir, "mapColors_V" + version + ".dat").isFile();
        }
        if (present) {
            return;
        }

        byte[][] tables = new byte[3][1 << 24];
        int[] blue = new int[COLORS.length];
        for (int k = 0; k < COLORS.length; k++) {
            blue[k] = COLORS[k] & 255;
        }
        IntStream.range(0, 256).parallel().forEach(r -> {
            int[] dr = new int[COLORS.length], drg = new int[COLORS.length];
            for (int k = 4; k < COLORS.length; k++) {
                dr[k] = (r - (COLORS[k] >> 16 & 255)) * (r - (COLORS[k] >> 16 & 255));
            }
            for (int g = 0; g < 256; g++) {
                for (int k = 4; k < COLORS.length; k++) {
                    drg[k] = dr[k] + (g - (COLORS[k] >> 8 & 255)) * (g - (COLORS[k] >> 8 & 255));
                }
                for (int b = 0; b < 256; b++) {
                    // Each version's bases extend the previous one's, so one scan serves all three tables.
                    int best = 4, min = Integer.MAX_VALUE, k = 4;
                    for (int t = 0; t < 3; t++) {
                        for (; k < ends[t]; k++) {
                            int d = drg[k] + (b - blue[k]) * (b - blue[k]);
                            if (d < min) {
                                min = d;
                                best = k;
                            }
                        }
                        tables[t][r << 16 | g << 8 | b] = (byte) best;
                    }
                }
            }
        });

        dir.mkdirs();
        for (int t = 0; t < 3; t++) {
            try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(
                    new FileOutputStream(new File(dir, "mapColors_V" + versions[t] + ".dat"))))) {
                out.writeObject(tables[t]);
            }
        }
    }
}
