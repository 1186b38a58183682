/*
 * Adds an open-knowledge button to the in-game pause menu. After each screen init, for a pause
 * screen that shows its menu while a world and player exist, install passes the disconnect
 * button's label to position. position finds that button and gives the new button its slot while
 * moving the disconnect button one row down. The new button is inserted just before the disconnect
 * button in the widget list. Nothing is added if a widget already has the label or if no slot
 * fits.
 */
package com.obtelix.library.client.knowledge;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

final class KnowledgePauseAccess {
    private static final Component LABEL = Component.translatable("ui.obtelix_library.open");
    private static final int WIDTH = 204, HEIGHT = 20;

    static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (screen instanceof PauseScreen pause && pause.showsPauseMenu()
                    && client.level != null && client.player != null) {
                install(Screens.getWidgets(screen), width, height,
                        CommonComponents.disconnectButtonLabel(client.isLocalServer()),
                        () -> KnowledgeAccess.open(client));
            }
        });
    }

    static void install(List<AbstractWidget> widgets, int width, int height,
            Component terminalLabel, Runnable open) {
        // Skips when a widget already carries this label, so the button is never added twice.
        if (widgets.stream().anyMatch(widget -> widget.getMessage().equals(LABEL))) return;
        position(widgets, width, height, terminalLabel).ifPresent(placement -> {
            AbstractWidget terminal = widgets.get(placement.terminalIndex());
            // The terminal is moved to the row position checked before the new button takes its
            // old slot.
            terminal.setY(placement.terminalY());
            Button button = Button.builder(LABEL, ignored -> open.run())
                    .bounds(placement.x(), placement.y(), WIDTH, HEIGHT)
                    .tooltip(Tooltip.create(Component.translatable("ui.obtelix_library.open_hint")))
                    .build();
            // Inserting at the terminal's index places the new button just before it in the widget
            // list.
            widgets.add(placement.terminalIndex(), button);
        });
    }

    static Optional<Placement> position(List<AbstractWidget> widgets, int width, int height,
            Component terminalLabel) {
        // Needs at least 4 pixels spare on each side of the 204-wide button.
        if (width < WIDTH + 8) return Optional.empty();
        int x = (width - WIDTH) / 2;
        // Searches from the end, so the last matching button in the list is tried first.
        for (int index = widgets.size() - 1; index >= 0; index--) {
            AbstractWidget terminal = widgets.get(index);
            // Only a visible widget with the terminal label, centred and exactly 204 by 20,
            // qualifies.
            if (!terminal.visible || !terminal.getMessage().equals(terminalLabel) || terminal.getX() != x
                    || terminal.getWidth() != WIDTH || terminal.getHeight() != HEIGHT) continue;
            int y = terminal.getY();
            // The terminal moves down by one row plus a 4-pixel gap; one at y 120 goes to 144.
            int terminalY = y + HEIGHT + 4;
            // Both the new button's slot and the terminal's new row must fit, with the terminal
            // ignored since it is the one being moved.
            if (fits(widgets, terminal, width, height, y) && fits(widgets, terminal, width, height, terminalY)) {
                return Optional.of(new Placement(x, y, index, terminalY));
            }
        }
        return Optional.empty();
    }

    // Checks that a centered button row at y stays on screen and clears every other visible widget.
    private static boolean fits(List<AbstractWidget> widgets, AbstractWidget ignored,
            int width, int height, int y) {
        // Rows starting above y 54, or ending within 4 pixels of the bottom, are rejected; a
        // height of 240 allows y up to 216.
        if (y < 54 || y + HEIGHT > height - 4) return false;
        int x = (width - WIDTH) / 2;
        // Two rectangles count as colliding when they overlap or come within 4 pixels of each
        // other on both axes.
        return widgets.stream().filter(widget -> widget != ignored && widget.visible)
                .noneMatch(widget -> x < widget.getX() + widget.getWidth() + 4
                        && x + WIDTH + 4 > widget.getX()
                        && y < widget.getY() + widget.getHeight() + 4
                        && y + HEIGHT + 4 > widget.getY());
    }

    /**
     * The new button's position, plus the terminal's list index and its new y.
     */
    record Placement(int x, int y, int terminalIndex, int terminalY) {}
}
