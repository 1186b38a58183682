/*
 * Pixel geometry and colours for the knowledge screen, all computed from screen or panel sizes
 * passed in. Panel width and height are clamped to the screen and the panel is centred vertically.
 * Title, search, content, footer and viewport positions are fixed offsets from the panel's top or
 * bottom, so every caller lays out from the same numbers.
 */
package com.obtelix.library.client.knowledge;

final class KnowledgeLayout {
    static final int ROW_HEIGHT = 32, ROW_STEP = ROW_HEIGHT + 4, PARAGRAPH_GAP = 12, INNER_GUTTER = 10;
    static final int CONTROL_GAP = 4, CONTROL_HEIGHT = 20;
    static final int MAX_PANEL_HEIGHT = 320, PANEL_MARGIN = 6;
    static final int FOOTER_BOTTOM_GUTTER = 8, VIEWPORT_FOOTER_GAP = 10;
    static final int PAPER = 0xFF282620, ROW = 0xFF35322B, HIGHLIGHT = 0xFF494238;
    static final int EDGE = 0xFF8D8068, TEXT = 0xFFF3EAD7, SECONDARY = 0xFFCEC0A5;

    static int panelWidth(int screenWidth) {
        // At most 420 wide and at least 16 pixels clear on each side, but never below 1; a screen
        // width of 200 gives 168.
        return Math.max(1, Math.min(420, screenWidth - 32));
    }

    static int panelHeight(int screenHeight) {
        // A screen height of 240 gives min(320, 228) = 228, and panelTop then gives (240 - 228) /
        // 2 = 6.
        return Math.max(1, Math.min(MAX_PANEL_HEIGHT, screenHeight - PANEL_MARGIN * 2));
    }

    static int panelTop(int screenHeight) {
        return (screenHeight - panelHeight(screenHeight)) / 2;
    }

    static int panelBottom(int screenHeight) {
        return panelTop(screenHeight) + panelHeight(screenHeight);
    }

    static int titleY(int screenHeight) {
        return panelTop(screenHeight) + 10;
    }

    static int searchY(int screenHeight) {
        return panelTop(screenHeight) + 30;
    }

    static int contentTop(int screenHeight, boolean detail) {
        return panelTop(screenHeight) + (detail ? 46 : 64);
    }

    static int footerY(int screenHeight) {
        return panelBottom(screenHeight) - FOOTER_BOTTOM_GUTTER - CONTROL_HEIGHT;
    }

    static int contentWidth(int panelWidth) {
        // Removes both inner gutters plus 8 more pixels; a panel width of 420 gives 392.
        return Math.max(1, panelWidth - INNER_GUTTER * 2 - 8);
    }

    static int viewport(int screenHeight, int top) {
        // The space between the content top and the footer, less a 10-pixel gap, and never below
        // 1.
        return Math.max(1, footerY(screenHeight) - VIEWPORT_FOOTER_GAP - top);
    }

    static int controlWidth(int panelWidth, int controls) {
        // Shares the width inside the gutters, minus the gaps, between the controls; a panel of
        // 420 with 3 controls gives (400 - 8) / 3 = 130.
        return Math.max(1, (panelWidth - INNER_GUTTER * 2 - CONTROL_GAP * (controls - 1)) / controls);
    }

    static int controlX(int panelLeft, int panelWidth, int controls, int column) {
        int width = controlWidth(panelWidth, controls);
        int used = width * controls + CONTROL_GAP * (controls - 1);
        // Centres the row so the pixels lost to rounding are split on both sides: for 420 and 3
        // controls, 398 pixels are used, so column 0 starts at panelLeft + 10 + 1 and column 1 at
        // panelLeft + 145.
        return panelLeft + INNER_GUTTER + (panelWidth - INNER_GUTTER * 2 - used) / 2
                + column * (width + CONTROL_GAP);
    }

    static boolean lineVisible(int y, int offset, int viewport, int lineHeight) {
        // True only when the whole line lies inside the scrolled window from offset to offset +
        // viewport.
        return y >= offset && y + lineHeight <= offset + viewport;
    }

    static int capacity(int viewport) {
        // Counts whole row steps that fit, at least 1; a viewport of 100 holds 100 / 36 = 2 rows.
        return Math.max(1, viewport / ROW_STEP);
    }
}
