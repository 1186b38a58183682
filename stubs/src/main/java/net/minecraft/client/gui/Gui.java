// Stand-in for the part of Minecraft's client that shows one screen at a time, at a GUI size.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class Gui {
    private final Minecraft minecraft;
    private Screen screen;
    private int width = 427;
    private int height = 240;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /** Null closes the screen; a screen opened is initialised at the GUI size. */
    public void setScreen(Screen next) {
        screen = next;
        if (next != null) next.init(minecraft, width, height);
    }

    /** HOST: the window is resized. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (screen != null) screen.resize(width, height);
    }
}
