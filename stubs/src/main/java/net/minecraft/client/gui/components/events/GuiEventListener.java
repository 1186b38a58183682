// Stand-in for Minecraft's GuiEventListener: something on a screen that can take focus and input.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    void setFocused(boolean focused);

    boolean isFocused();

    /** HOST: a typed character. */
    default boolean charTyped(char character) {
        return false;
    }
}
