// Stand-in for Minecraft's client: the screen shown, the font, the narrator and whether a world is
// joined. There is no window, renderer or game loop.
package net.minecraft.client;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    /** Non-null while a world is joined: the integrated server stands in for the client's level. */
    public Object level;
    /** Non-null while a world is joined: the joined player. */
    public Object player;
    private final GameNarrator narrator = new GameNarrator();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The stand-in only plays on its integrated server. */
    public boolean isLocalServer() {
        return true;
    }

    public GameNarrator getNarrator() {
        return narrator;
    }

    /** HOST: joins the integrated server's world as a new player. */
    public void connect(MinecraftServer server) {
        player = server.join(UUID.randomUUID());
        level = server;
    }

    /** HOST: leaves the world, closing any screen, and fires DISCONNECT. */
    public void disconnect() {
        gui.setScreen(null);
        if (level instanceof MinecraftServer server && player instanceof ServerPlayer joined) server.leave(joined);
        level = null;
        player = null;
        ClientPlayConnectionEvents.DISCONNECT.fire(listener -> listener.onPlayDisconnect(null, this));
    }
}
