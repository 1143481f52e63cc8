package me.lansabex.advancedgui.utils.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonIgnore;
import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.Text;
import me.lansabex.advancedgui.utils.actions.Action;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Component rendering text
 */
public class TextComponent extends Component {
  private int x, y;
  private Font font;
  private String text;
  protected final Alignment alignment;
  private Color color;
  /**
   * Derived from text, color and font; only setText rebuilds it.
   */
  @JsonIgnore private Text processedText;

  /**
   * @param id          Component id to identify input responses
   * @param clickAction Click response {@link Action}
   * @param hidden      Determines if a {@link Component} should be rendered (should support toggle)
   * @param x x-coordinate of text
   * @param y y-coordinate of text
   * @param font Font to render text with
   * @param text The text to display
   * @param color  Color used to fill text
   */
  public TextComponent(String id, Action clickAction, boolean hidden, Interaction interaction, int x, int y, Font font, String text, Color color) {
    this(id, clickAction, hidden, interaction, x, y, font, text, color, Alignment.LEFT);
  }

  /**
   * @param id          Component id to identify input responses
   * @param clickAction Click response {@link Action}
   * @param hidden      Determines if a {@link Component} should be rendered (should support toggle)
   * @param x x-coordinate of text
   * @param y y-coordinate of text
   * @param font Font to render text with
   * @param text The text to display
   * @param color  Color used to fill text
   * @param alignment specifies where the text alignment is anchored
   */
  @JsonCreator
  public TextComponent(String id, Action clickAction, boolean hidden, Interaction interaction, int x, int y, Font font, String text, Color color,  @NotNull Alignment alignment) {
    super(id, clickAction, hidden, interaction);

    this.x = x;
    this.y = y;
    this.font = font;
    this.alignment = alignment;

    setColor(color);
    setText(text);
  }

  @Override
  public void apply(Graphics graphic, Player player, GuiPoint cursor) {
    applyText(graphic, player, cursor, processedText);
  }

  /**
   * Lines are stacked upward so that y anchors the last line. With a total height of 20 and a line
   * height of 10, line 0 is drawn at y-10 and line 1 at y.
   */
  protected void applyText(Graphics graphic, Player player, GuiPoint cursor, Text text) {
    graphic.setFont(font);

    double drawnHeight = 0, totalHeight = text.getHeight();
    for (int line = 0; line < text.getLineCount(); line++) {
      double drawnWidth = 0;
      drawnHeight += text.getLineHeight();

      double lineWidth = text.getWidth(line);

      for (int frag = 0; frag < text.getLineLength(line); frag++) {
        Text.TextFragment fragment = text.getFragment(line, frag);

        graphic.setColor(fragment.getColor());
        // Each line is shifted by its own width times the alignment scale. For an 80-wide line,
        // CENTER moves it left by 40 and RIGHT by 80.
        graphic.drawString(fragment.getText(), (int) (x + drawnWidth + lineWidth * alignment.getXScale()), (int) (y - totalHeight + drawnHeight));

        drawnWidth += fragment.getWidth();
      }
    }
  }

  @Override
  public String getState(Player player, GuiPoint cursor) {
    // Any change of position, text, font name, size or color yields a different state string.
    return x + "x" + y + "x" + text + "x" + font.getFontName()+"x"+font.getSize() + "#" + color.getRGB();
  }

  @Override
  public TextComponent clone(Interaction interaction) {
      return new TextComponent(id, clickAction, hidden, interaction, x, y, font, text, color, alignment);
  }

  @Override
  public TextComponent locateOn(Interaction interaction) {
      return (TextComponent) super.locateOn( interaction);
  }

  @Override
  public boolean isInBounds(Player player, GuiPoint cursor) {
      return isInBounds(player, cursor, processedText);
  }

  protected boolean isInBounds(Player player, GuiPoint cursor, Text text)
  {
    if(text==null) {
      return false;
    }

    // The shift uses the width of the whole text. CENTER with width 60 at x=100 accepts 70 through
    // 130, both ends inclusive.
    double startX = x + alignment.getXScale() * text.getWidth();
    return cursor.getX() >= startX &&
            cursor.getX() <= startX + text.getWidth() &&
            cursor.getY() >= y - text.getHeight() &&
            cursor.getY() <= y;
  }


  public TextComponent copyWith(String id, String newText) {
    // This goes through the shorter constructor, so the copy's alignment is always LEFT.
    return new TextComponent(id, clickAction, hidden, interaction, x, y, font, newText, color);
  }

  public int getX() {
    return x;
  }

  public void setX(int x) {
    this.x = x;
  }

  public int getY() {
    return y;
  }

  public void setY(int y) {
    this.y = y;
  }

  public Font getFont() {
    return font;
  }

  public void setFont(Font font) {
    this.font = font;
  }

  public String getText() {
    return text;
  }

  /**
   * setColor and setFont leave processedText as it is; only this method rebuilds it.
   */
  public void setText(String text) {
    this.processedText = new Text(text, color, font);
    this.text = text;
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
  }

  /**
   * xScale is multiplied by a width, so x marks the left edge for LEFT, the middle for CENTER and
   * the right edge for RIGHT.
   */
  public enum Alignment {
    RIGHT(-1),
    CENTER(-.5),
    LEFT(0);

    private double xScale;
    Alignment(double xScale) {
      this.xScale = xScale;
    }

    public double getXScale() {
      return xScale;
    }
  }
}
