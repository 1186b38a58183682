// Stand-in for Minecraft's Font: a fixed 6 px per character, 9 px lines, word wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    /** The longest start of the text that is at most width wide. */
    public String plainSubstrByWidth(String text, int width) {
        int fits = Math.max(0, Math.min(width / ADVANCE, text.codePointCount(0, text.length())));
        return text.substring(0, text.offsetByCodePoints(0, fits));
    }

    /** Wraps at spaces; a word wider than the width is cut. */
    public List<FormattedCharSequence> split(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            String joined = line.isEmpty() ? word : line + " " + word;
            if (width(joined) <= width) {
                line = joined;
                continue;
            }
            if (!line.isEmpty()) lines.add(FormattedCharSequence.forward(line, text.getStyle()));
            line = word;
            while (width(line) > width && width >= ADVANCE) {
                String part = plainSubstrByWidth(line, width);
                lines.add(FormattedCharSequence.forward(part, text.getStyle()));
                line = line.substring(part.length());
            }
        }
        lines.add(FormattedCharSequence.forward(line, text.getStyle()));
        return lines;
    }
}
