// Stand-in for Minecraft's GUI renderer: nothing is drawn; it records each text it is given, with
// its position, so that a screen can be printed. Fills, outlines and scissors are not recorded.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    public record Text(int x, int y, String text) {}

    private final List<Text> texts = new ArrayList<>();

    /** HOST */
    public List<Text> texts() {
        return texts;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void outline(int x, int y, int width, int height, int color) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(x, y, text));
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        StringBuilder plain = new StringBuilder();
        text.accept((index, style, codepoint) -> {
            plain.appendCodePoint(codepoint);
            return true;
        });
        text(font, plain.toString(), x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        String plain = text.getString();
        text(font, plain, x - font.width(plain) / 2, y, color, false);
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            text(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }
}
