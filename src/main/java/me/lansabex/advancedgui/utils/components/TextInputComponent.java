/*
 * Draws an input box and fills it from chat messages or tab-completion buffers typed while the box
 * is active. One TextInputState per instance holds the active flag, the raw input and the
 * processed input. getState sets the active flag from whether the cursor is over the box. The two
 * listeners built in the constructor write into that state only while it is active, storing the
 * raw text first and then the result of the optional InputHandler. The listeners and the
 * placeholder-hook registration last from construction until dispose.
 */
package me.lansabex.advancedgui.utils.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.hooks.TextInputPlaceholder;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonCreator;
import me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation.JsonIgnore;
import me.lansabex.advancedgui.utils.GuiPoint;
import me.lansabex.advancedgui.utils.InputHandler;
import me.lansabex.advancedgui.utils.VersionMediator;
import me.lansabex.advancedgui.utils.actions.Action;
import me.lansabex.advancedgui.utils.components.states.TextInputState;
import me.lansabex.advancedgui.utils.interactions.Interaction;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.jetbrains.annotations.NotNull;

public class TextInputComponent extends Component {

  /**
   * Suffixes added to this component's id to name its two inner text components, e.g. "name#text"
   * and "name#placeholder".
   */
  public static final String ID_TEXT_SUFFIX = "#text";
  public static final String ID_PLACEHOLDER_SUFFIX = "#placeholder";

  private final int x, y, width, height, padding;
  private final Color backgroundColor, backgroundColorActive;
  private final Font font;
  private final Color fontColor;

  private final String defaultInput;
  /**
   * Not final, so setInputHandler can swap it. The listeners read the field when an event arrives,
   * so a swap affects later input only.
   */
  private InputHandler inputHandler;

  private final boolean registerPlaceholder;
  @JsonIgnore private TextInputState textInputState;
  @JsonIgnore private TextComponent textComponentPlaceholder;
  @JsonIgnore private Listener tabCompleteListener;
  /**
   * The listener references are kept so dispose can unregister them.
   */
  @JsonIgnore private Listener chatListener;

  @JsonCreator
  public TextInputComponent(String id, Action clickAction, boolean hidden, Interaction interaction, int x, int y, int width, int height,
                            int padding, Color backgroundColor, Color backgroundColorActive, Font font, Color fontColor,
                            Color fontColorPlaceholder, String placeHolder, @NotNull String defaultInput, InputHandler inputHandler, boolean registerPlaceholder) {
    super(id, clickAction, hidden, interaction);

    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.padding = padding;

    this.backgroundColor = backgroundColor;
    this.backgroundColorActive = backgroundColorActive;

    this.font = font;
    this.fontColor = fontColor;

    this.defaultInput = defaultInput;
    this.inputHandler = inputHandler;
    this.registerPlaceholder = registerPlaceholder;

    // TextComponent treats y as the bottom of the text block, so the text sits padding above the
    // box's bottom edge. With x = 10, y = 10, height = 20 and padding = 4, it is drawn at x 14
    // with its bottom at y 26.
    TextComponent textComponent = new TextComponent(id+ID_TEXT_SUFFIX, null, false, interaction, x + padding,  y + height - padding, font, defaultInput, fontColor);
    // The box starts inactive and holds the default input.
    this.textInputState = new TextInputState(defaultInput, false, textComponent);

    // The placeholder text and colour are stored only in this component, and clone reads them back
    // from it.
    this.textComponentPlaceholder = new TextComponent(id+ID_PLACEHOLDER_SUFFIX, null, false, interaction, x + padding, y + height - padding, font, placeHolder, fontColorPlaceholder);

    // Only register if the papi support is available
    if(AdvancedGUI.getInstance().isPapiSupport() && registerPlaceholder) {
      TextInputPlaceholder.getInstance().addActiveInput(this);
    }

    if(VersionMediator.hasTabCompleteEvent()) {
      this.tabCompleteListener = new Listener() {
        @EventHandler
        public void onTabComplete(TabCompleteEvent event) {
          // Only buffers beginning with "// " or "/# " count; "// hello" yields "hello" once the
          // three-character prefix is cut.
          if((event.getBuffer().startsWith("// ")
                  || event.getBuffer().startsWith("/# "))
                  && event.getSender() instanceof Player
                  && interaction != null
                  && textInputState.isActive()) {
            String input = event.getBuffer().substring(3);
            // Raw input is stored before the handler runs, so getRawInput keeps what was typed.
            textInputState.setRawInput(input);

            if (inputHandler != null) {
              input = inputHandler.processInput(interaction, input);
            }

            textInputState.setInput(input);
          }
        }
      };
      Bukkit.getPluginManager().registerEvents(tabCompleteListener, AdvancedGUI.getInstance());
    }

    this.chatListener = new Listener() {
      // LOW priority runs before NORMAL and higher handlers, so those later handlers see the event
      // already cancelled.
      @EventHandler(priority = EventPriority.LOW)
      public void onChat(AsyncPlayerChatEvent event) {
        // Takes input only from players inside this interaction, and only while the box is active.
        if(interaction != null && interaction.contains(event.getPlayer()) && textInputState.isActive()) {
          String input = event.getMessage();
          textInputState.setRawInput(input);

          if (inputHandler != null) {
            input = inputHandler.processInput(interaction, input);
          }

          textInputState.setInput(input);
          // Cancelling keeps the captured message out of public chat.
          event.setCancelled(true);
        }
      }
    };

    Bukkit.getPluginManager().registerEvents(chatListener, AdvancedGUI.getInstance());
  }

  public void setInputHandler(InputHandler inputHandler) {
    this.inputHandler = inputHandler;
  }

  @Override
  public void apply(Graphics graphic, Player player, GuiPoint cursor) {
    graphic.setColor(textInputState.isActive()?backgroundColorActive:backgroundColor);
    graphic.fillRect(x, y, width, height);

    // The placeholder appears only when the input is empty and the box is inactive. An active
    // empty box draws the input's text component instead.
    if (textInputState.getInput().length() == 0 && !textInputState.isActive()) {
      textComponentPlaceholder.apply(graphic, player, cursor);
    } else {
      textInputState.getTextComponent().apply(graphic, player, cursor);
    }
  }

  @Override
  public boolean isInBounds(Player player, GuiPoint cursor) {
    return cursor.getX() >= x && cursor.getX() < x + width &&
            cursor.getY() >= y && cursor.getY() < y + height;
  }

  @Override
  public String getState(Player player, GuiPoint cursor) {
    // As a side effect, the active flag follows the cursor of whichever player's state was
    // computed last. That flag is what lets the listeners accept input.
    textInputState.setActive(isInBounds(player, cursor));

    return textInputState.toString();
  }

  @Override
  public TextInputComponent clone(Interaction interaction) {
    // The clone starts again from defaultInput, so typed input is not carried over.
    return new TextInputComponent(id, clickAction, hidden, interaction, x, y, width, height, padding, backgroundColor, backgroundColorActive, font, fontColor, textComponentPlaceholder.getColor(), textComponentPlaceholder.getText(), defaultInput, inputHandler, registerPlaceholder);
  }

  @Override
  public TextInputComponent locateOn(Interaction interaction) {
      return (TextInputComponent) super.locateOn(interaction);
  }

  @Override
  public void dispose() {
    super.dispose();
    // This is null when the server lacks TabCompleteEvent, since no listener was registered then.
    if(tabCompleteListener != null) {
      HandlerList.unregisterAll(tabCompleteListener);
    }
    HandlerList.unregisterAll(chatListener);

    if(AdvancedGUI.getInstance().isPapiSupport()) {
      TextInputPlaceholder.getInstance().removeActiveInput(this);
    }
  }

  public void setInput(String input, boolean involveInputHandler) {
    textInputState.setRawInput(input);

    // With involveInputHandler false, the raw input and the processed input are the same string.
    if (inputHandler != null && involveInputHandler) {
      input = inputHandler.processInput(interaction, input);
    }

    textInputState.setInput(input);
  }


  public String getInput() {
    return textInputState.getInput();
  }

  public String getRawInput() {
    return textInputState.getRawInput();
  }
}
