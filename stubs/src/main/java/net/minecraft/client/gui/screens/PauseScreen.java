// Stand-in for Minecraft's pause menu: "Back to Game" and, under it, the centred 204x20
// disconnect button.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.translatable("menu.game"));
        this.showPauseMenu = showPauseMenu;
    }

    public boolean showsPauseMenu() {
        return showPauseMenu;
    }

    /**
     * Minecraft's pause menu also has advancements, statistics, options and other buttons; only
     * these two are built here.
     */
    @Override protected void init() {
        if (!showPauseMenu) return;
        int x = (width - 204) / 2;
        int y = height / 4 + 8;
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), button -> onClose())
                .bounds(x, y, 204, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.disconnectButtonLabel(minecraft.isLocalServer()),
                button -> minecraft.disconnect()).bounds(x, y + 24, 204, 20).build());
    }
}
