// Stand-in for Fabric API's ResourceLoader: the reload listeners of each pack type.
package net.fabricmc.fabric.api.resource.v1;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;

public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new EnumMap<>(PackType.class);
    private final Map<Identifier, SimplePreparableReloadListener<?>> listeners = new LinkedHashMap<>();

    public static ResourceLoader get(PackType type) {
        return LOADERS.computeIfAbsent(type, ignored -> new ResourceLoader());
    }

    public void registerReloadListener(Identifier id, SimplePreparableReloadListener<?> listener) {
        listeners.put(id, listener);
    }

    /** HOST: runs every listener in registration order; the first exception ends the reload. */
    public void reload(ResourceManager manager) {
        listeners.values().forEach(listener -> listener.reload(manager));
    }
}
