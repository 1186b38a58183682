// Stand-in for Minecraft's text Component: literal or translated text, resolved through Language.
package net.minecraft.network.chat;

public interface Component {
    /** The text, with translation keys resolved in the current language and %s filled. */
    String getString();

    Style getStyle();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... arguments) {
        return new MutableComponent(null, key, null, arguments);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... arguments) {
        return new MutableComponent(null, key, fallback, arguments);
    }
}
