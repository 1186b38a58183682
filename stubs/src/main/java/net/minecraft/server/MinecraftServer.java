// Stand-in for Minecraft's integrated server: it loads the data packs through the registered reload
// listeners, fires Fabric's lifecycle and join events and keeps the joined players. No world runs.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private final List<Path> dataPacks;
    private final PlayerList playerList = new PlayerList();

    /** HOST: a server on the classpath's data plus the given pack folders, read again on each reload. */
    public MinecraftServer(List<Path> dataPacks) {
        this.dataPacks = List.copyOf(dataPacks);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** HOST: loads the data packs (a failure stops the start), then fires SERVER_STARTED. */
    public void start() {
        ResourceLoader.get(PackType.SERVER_DATA).reload(resources());
        ServerLifecycleEvents.SERVER_STARTED.fire(listener -> listener.onServerStarted(this));
    }

    /** HOST: reads the packs again; a failed reload keeps what was loaded. */
    public boolean reloadResources() {
        ResourceManager resources = resources();
        boolean success = true;
        try {
            ResourceLoader.get(PackType.SERVER_DATA).reload(resources);
        } catch (RuntimeException exception) {
            LOGGER.error("Data pack reload failed: {}", exception.getMessage());
            success = false;
        }
        boolean result = success;
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.fire(listener -> listener.endDataPackReload(this, resources, result));
        return result;
    }

    /** HOST: joins a player and fires JOIN with a sender that sends to that player. */
    public ServerPlayer join(UUID uuid) {
        ServerPlayer player = new ServerPlayer(uuid);
        playerList.getPlayers().add(player);
        ServerPlayConnectionEvents.JOIN.fire(listener -> listener.onPlayReady(new ServerGamePacketListenerImpl(player),
                payload -> ServerPlayNetworking.send(player, payload), this));
        return player;
    }

    /** HOST */
    public void leave(ServerPlayer player) {
        playerList.getPlayers().remove(player);
    }

    /** HOST: fires SERVER_STOPPED. */
    public void stop() {
        playerList.getPlayers().clear();
        ServerLifecycleEvents.SERVER_STOPPED.fire(listener -> listener.onServerStopped(this));
    }

    private ResourceManager resources() {
        Map<String, Path> packs = new LinkedHashMap<>(ResourceManager.classpath("data"));
        for (Path pack : dataPacks) packs.put("file/" + pack.getFileName(), pack);
        return new ResourceManager(packs);
    }
}
