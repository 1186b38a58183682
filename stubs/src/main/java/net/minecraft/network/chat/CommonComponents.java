// Stand-in for Minecraft's CommonComponents: the label of the pause menu's disconnect button.
package net.minecraft.network.chat;

public final class CommonComponents {
    private CommonComponents() {
    }

    public static Component disconnectButtonLabel(boolean local) {
        return Component.translatable(local ? "menu.returnToMenu" : "menu.disconnect");
    }
}
