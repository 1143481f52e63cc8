/*
 * Tracks typed input, a separate raw copy, an active flag and the text component that draws the
 * input, adding a blinking caret while active.
 */
package me.lansabex.advancedgui.utils.components.states;

import me.lansabex.advancedgui.utils.components.TextComponent;

public class TextInputState {

    private String input;
    private String rawInput;
    private boolean active;
    private TextComponent textComponent;

    public TextInputState(String input, boolean active, TextComponent textComponent) {
        this.input = input;
        // rawInput starts equal to input; afterwards each changes only through its own setter.
        this.rawInput = input;
        this.active = active;
        this.textComponent = textComponent;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public String getRawInput() {
        return rawInput;
    }

    public void setRawInput(String rawInput) {
        this.rawInput = rawInput;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    private long getBlinkPhase(){
        // Counts whole 400 ms periods of wall-clock time mod 2: 1000 ms gives 2 % 2 = 0, 1300 ms
        // gives 3 % 2 = 1.
        return (System.currentTimeMillis()/400)%2;
    }

    public TextComponent getTextComponent() {
        // Overwrites the component's text on each call, so the caret blinks only while callers
        // keep calling this.
        textComponent.setText(input+((active&&getBlinkPhase()==1)?"|":""));
        return textComponent;
    }

    @Override
    public String toString() {
        return "TextInputState{" +
                "input='" + input + '\'' +
                ", active=" + active +
                ", interval=" + (active?getBlinkPhase():0) +
                '}';
    }
}
