// Stand-in for Minecraft's MutableComponent: a plain replacement written from its callers.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] arguments;
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, String fallback, Object[] arguments) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.arguments = arguments.clone();
    }

    /**
     * Unlike Minecraft, where a new colour replaces the old one and RESET clears the style, this
     * stub only adds the format to a set, so two colours both stay.
     */
    public MutableComponent withStyle(ChatFormatting format) {
        EnumSet<ChatFormatting> formats = EnumSet.of(format);
        formats.addAll(style.formats());
        style = new Style(Set.copyOf(formats));
        return this;
    }

    @Override public Style getStyle() {
        return style;
    }

    @Override public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(literal, key, fallback, arguments);
        copy.style = style;
        return copy;
    }

    /** Fills %s in order and %n$s by position; a missing key shows the fallback, else the key. */
    @Override public String getString() {
        if (key == null) return literal;
        String format = Language.getInstance().getOrDefault(key, fallback == null ? key : fallback);
        Matcher matcher = ARGUMENT.matcher(format);
        StringBuilder text = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = "%";
            if (matcher.group(2).equals("s")) {
                int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
                // An index outside the arguments prints empty text in this stub, where Minecraft
                // rejects the template and shows the raw translated string.
                Object argument = index >= 0 && index < arguments.length ? arguments[index] : "";
                replacement = argument instanceof Component component ? component.getString() : String.valueOf(argument);
            }
            matcher.appendReplacement(text, Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(text).toString();
    }

    @Override public boolean equals(Object other) {
        return other instanceof MutableComponent that && Objects.equals(literal, that.literal)
                && Objects.equals(key, that.key) && Objects.equals(fallback, that.fallback)
                && Arrays.equals(arguments, that.arguments) && style.equals(that.style);
    }

    @Override public int hashCode() {
        return Objects.hash(literal, key, fallback, Arrays.hashCode(arguments), style);
    }
}
