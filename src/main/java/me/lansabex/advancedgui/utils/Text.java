/*
 * Splits text into lines and each line into single-color runs, measuring every run's width with an
 * AWT font so callers can lay out and draw it. A color code is § followed by one character, and
 * the current color carries over from one line to the next. All measuring happens once in the
 * constructor; the shared line height is the tallest measured height across lines, and total
 * height is that times the line count.
 */
package me.lansabex.advancedgui.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Text takes in a string to process into a array of TextFragments
 */
public class Text {

    private static final String COLOR_CHAR = "§";

    /**
     * Indexed [line][run]; every line has at least one run, whose text may be empty.
     */
    private final TextFragment[][] fragments;
    private final String rawText;
    private final double lineHeight;

    public Text(String text, Color defaultColor, Font font) {
        rawText = text;
        // split drops trailing empty strings, so "a\n\n" has one line, while "" gives a single
        // empty line.
        String[] lines = text.split("\n");
        fragments = new TextFragment[lines.length][];
        // Declared outside the line loop so a color set on one line continues on the next.
        Color color = defaultColor;
        double lineHeight = 0;
        for (int i = 0; i < lines.length; i++) {
            // Trimming happens before color parsing, so spaces at a line's ends are never measured
            // but spaces right after a color code are kept.
            String line = lines[i].trim();
            List<TextFragment> lineFragments = new ArrayList<>();
            int colorIndex = line.indexOf(COLOR_CHAR);
            // A § as the last character has no code after it, so the loop stops and the § stays as
            // literal text in the final run.
            while (colorIndex != -1 && colorIndex != line.length() - 1) {
                String lineText = line.substring(0, colorIndex);
                // Text before the code keeps the current color: for "ab§cde", "ab" is added in the
                // current color, then code c selects (255,85,85) for "de". A leading § gives an
                // empty first run.
                lineFragments.add(new TextFragment(lineText, color, getBoundingBox(lineText, font).getWidth()));
                String colorString = line.substring(colorIndex + 1, colorIndex + 2);
                line = line.substring(colorIndex + 2);

                // Codes outside 0-9 and a-f, such as k or l, reset to the default color rather
                // than keeping the previous one.
                color = getColor(colorString);
                if (color == null)
                    color = defaultColor;

                colorIndex = line.indexOf(COLOR_CHAR);
            }
            Rectangle2D boundingBox = getBoundingBox(line, font);
            // Height is measured from each line's final run only, and the largest value across
            // lines becomes the shared line height.
            lineHeight = Math.max(lineHeight, boundingBox.getHeight());
            lineFragments.add(new TextFragment(line, color, boundingBox.getWidth()));

            fragments[i] = lineFragments.toArray(new TextFragment[0]);
        }
        this.lineHeight = lineHeight;
    }

    private Rectangle2D getBoundingBox(String text, Font font) {
        // Measures with an identity transform, no antialiasing and no fractional metrics.
        return font.getStringBounds(text, new FontRenderContext(new AffineTransform(), false, false));
    }

    /**
     * Maps the sixteen codes 0-9 and a-f, case-insensitive, to RGB values; any other character
     * returns null.
     */
    private Color getColor(String colorString) {
        if (colorString.equalsIgnoreCase("a")) {
            return new Color(85, 255, 85);
        }
        if (colorString.equalsIgnoreCase("b")) {
            return new Color(85, 255, 255);
        }
        if (colorString.equalsIgnoreCase("c")) {
            return new Color(255, 85, 85);
        }
        if (colorString.equalsIgnoreCase("d")) {
            return new Color(255, 85, 255);
        }
        if (colorString.equalsIgnoreCase("e")) {
            return new Color(255, 255, 85);
        }
        if (colorString.equalsIgnoreCase("f")) {
            return new Color(255, 255, 255);
        }
        if (colorString.equalsIgnoreCase("0")) {
            return new Color(0, 0, 0);
        }
        if (colorString.equalsIgnoreCase("1")) {
            return new Color(0, 0, 170);
        }
        if (colorString.equalsIgnoreCase("2")) {
            return new Color(0, 170, 0);
        }
        if (colorString.equalsIgnoreCase("3")) {
            return new Color(0, 170, 170);
        }
        if (colorString.equalsIgnoreCase("4")) {
            return new Color(170, 0, 0);
        }
        if (colorString.equalsIgnoreCase("5")) {
            return new Color(170, 0, 170);
        }
        if (colorString.equalsIgnoreCase("6")) {
            return new Color(255, 170, 0);
        }
        if (colorString.equalsIgnoreCase("7")) {
            return new Color(170, 170, 170);
        }
        if (colorString.equalsIgnoreCase("8")) {
            return new Color(85, 85, 85);
        }
        if (colorString.equalsIgnoreCase("9")) {
            return new Color(85, 85, 255);
        }
        return null;
    }


    public int getLineCount() {
        return fragments.length;
    }

    public int getLineLength(int line) {
        return fragments[line].length;
    }

    public TextFragment getFragment(int line, int fragment) {
        return fragments[line][fragment];
    }

    public String getRawText() {
        return rawText;
    }

    /**
     * Largest of the per-line widths, each being the sum of that line's run widths.
     */
    public double getWidth() {
        double width = 0;
        for (int i = 0; i < fragments.length; i++) {
            width = Math.max(width, getWidth(i));
        }
        return width;
    }

    public double getWidth(int line) {
        double width = 0;
        for (TextFragment fragment : fragments[line]) {
            width += fragment.width;
        }
        return width;
    }

    public double getHeight() {
        // Every line uses the shared height, so three lines of height 12 report 36.
        return lineHeight * fragments.length;
    }

    public double getLineHeight() {
        return lineHeight;
    }

    /**
     * A non-static inner class, so each fragment keeps a reference to its Text and needs an
     * enclosing instance to be created.
     */
    public class TextFragment {
        private final String text;
        private final Color color;
        private final double width;

        public TextFragment(String text, Color color, double width) {
            this.text = text;
            this.color = color;
            this.width = width;
        }

        public String getText() {
            return text;
        }

        public Color getColor() {
            return color;
        }

        public double getWidth() {
            return width;
        }
    }
}
