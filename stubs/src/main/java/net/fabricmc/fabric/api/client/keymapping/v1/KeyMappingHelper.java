// Stand-in for Fabric API's KeyMappingHelper: keeps the registered key mappings.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        // Any mapping is added, duplicates included; Fabric's helper throws
        // IllegalArgumentException for a mapping or name that is already registered.
        MAPPINGS.add(mapping);
        return mapping;
    }

    /** HOST */
    public static List<KeyMapping> mappings() {
        return List.copyOf(MAPPINGS);
    }
}
