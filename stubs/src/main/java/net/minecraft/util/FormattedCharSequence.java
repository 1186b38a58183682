// Stand-in for Minecraft's FormattedCharSequence: styled code points, visited in order.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Visits each code point until the sink returns false. */
    boolean accept(Sink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int index = 0; index < text.length(); index += Character.charCount(text.codePointAt(index)))
                if (!sink.accept(index, style, text.codePointAt(index))) return false;
            return true;
        };
    }

    interface Sink {
        boolean accept(int index, Style style, int codepoint);
    }
}
