// Stand-in for Minecraft's AbstractWidget: a labelled rectangle that can be shown, enabled,
// focused and clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public abstract class AbstractWidget implements GuiEventListener {
    private int x;
    private int y;
    private final int width;
    private final int height;
    private final Component message;
    public boolean visible = true;
    public boolean active = true;
    private boolean focused;
    private boolean hovered;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRight() {
        return x + width;
    }

    public int getBottom() {
        return y + height;
    }

    public Component getMessage() {
        return message;
    }

    @Override public boolean isFocused() {
        return focused;
    }

    @Override public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isHoveredOrFocused() {
        return hovered || focused;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** HOST */
    public Tooltip getTooltip() {
        return tooltip;
    }

    /** HOST: what the narrator says of the widget. */
    public MutableComponent createNarrationMessage() {
        return message.copy();
    }

    public final void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        // Hover here checks only the widget's bounds; Minecraft also requires the point to lie
        // inside the current scissor area.
        hovered = isMouseOver(mouseX, mouseY);
        extractContents(graphics, mouseX, mouseY, delta);
    }

    protected abstract void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta);

    /** Clicks an active, visible widget under the mouse. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Unlike Minecraft, no mouse button is checked and no click sound plays here: any click
        // inside the bounds of an active, visible widget counts.
        if (!active || !visible || !isMouseOver(event.x(), event.y())) return false;
        onClick(event, doubleClick);
        return true;
    }

    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    private boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
