/*
 * A button drawn as a two-line row: its message as the title and a secondary line below, both cut
 * to the row width with an ellipsis. The background lightens when hovered or focused, and focus
 * also brightens the outline and adds a bar on the left. Narration comes from the caller instead
 * of being built from the title.
 */
package com.obtelix.library.client.knowledge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

final class KnowledgeRow extends Button {
    private final String secondary;

    KnowledgeRow(int x, int y, int width, String title, String secondary, Component narration,
            OnPress press) {
        super(x, y, width, KnowledgeLayout.ROW_HEIGHT, Component.literal(title), press,
                ignored -> narration.copy());
        this.secondary = secondary;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        Font font = Minecraft.getInstance().font;
        graphics.fill(getX(), getY(), getRight(), getBottom(),
                isHoveredOrFocused() ? KnowledgeLayout.HIGHLIGHT : KnowledgeLayout.ROW);
        graphics.outline(getX(), getY(), getWidth(), getHeight(),
                isFocused() ? KnowledgeLayout.TEXT : KnowledgeLayout.EDGE);
        if (isFocused()) {
            graphics.fill(getX() + 2, getY() + 3, getX() + 4, getBottom() - 3, KnowledgeLayout.TEXT);
        }
        // Keeps a 10-pixel inset on the left and 12 pixels on the right, never below 1.
        int available = Math.max(1, getWidth() - 22);
        graphics.text(font, fit(getMessage().getString(), available),
                getX() + 10, getY() + 5, KnowledgeLayout.TEXT, false);
        graphics.text(font, fit(secondary, available),
                getX() + 10, getY() + 18, KnowledgeLayout.SECONDARY, false);
    }

    private static String fit(String text, int width) {
        Font font = Minecraft.getInstance().font;
        // When the text is too wide, keeps what fits in the width minus the ellipsis, at least 1
        // pixel, then appends the ellipsis.
        return font.width(text) <= width ? text : font.plainSubstrByWidth(text, Math.max(1, width - font.width("…"))) + "…";
    }
}
