// Stand-in for Minecraft's Screen: its widgets in order, the focused one, and the input a screen
// takes (clicks, the wheel, typed characters, Escape through onClose).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    public int width;
    public int height;
    protected Font font;
    protected Minecraft minecraft;
    protected final Component title;
    private final List<AbstractWidget> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.title = title;
    }

    /** HOST: opening the screen builds its widgets, fires AFTER_INIT and sets the initial focus. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        resize(width, height);
        setInitialFocus();
    }

    protected void init() {
    }

    /** Builds the widgets again at the new size, then fires AFTER_INIT. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        rebuildWidgets();
        ScreenEvents.AFTER_INIT.fire(listener -> listener.afterInit(minecraft, this, width, height));
    }

    protected void rebuildWidgets() {
        children.clear();
        setFocused(null);
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    /** The screen's own, live widget list. */
    public List<AbstractWidget> children() {
        return children;
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    protected void setInitialFocus() {
    }

    /** The first widget that takes the click is focused after its action ran. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget child : List.copyOf(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /** HOST: a typed character goes to the focused widget. */
    public boolean charTyped(char character) {
        return focused != null && focused.charTyped(character);
    }

    /** Escape: closes the screen. */
    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public Component getNarrationMessage() {
        return title;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (AbstractWidget child : children) child.extractRenderState(graphics, mouseX, mouseY, delta);
    }
}
