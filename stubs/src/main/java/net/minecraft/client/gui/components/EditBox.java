// Stand-in for Minecraft's EditBox: a one-line text field that takes typed characters.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /** Replaces the text (cut to the maximum length), puts the cursor at its end, and tells the responder. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public void moveCursorTo(int position, boolean select) {
        cursor = Math.max(0, Math.min(position, value.length()));
    }

    public int getCursorPosition() {
        return cursor;
    }

    /** Inserts at the cursor and moves the cursor past it before the responder is told. */
    @Override public boolean charTyped(char character) {
        if (!active || !visible || value.length() >= maxLength) return false;
        value = value.substring(0, cursor) + character + value.substring(cursor);
        cursor++;
        changed();
        return true;
    }

    @Override protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (!value.isEmpty()) graphics.text(font, value, getX() + 4, getY() + (getHeight() - 8) / 2, 0xFFE0E0E0, true);
        else if (hint != null) graphics.text(font, hint.getString(), getX() + 4, getY() + (getHeight() - 8) / 2, 0xFF707070, false);
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }
}
