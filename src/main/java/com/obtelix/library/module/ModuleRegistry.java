/*
 * Keeps one shared registry of module descriptors, keyed by the string form of their identifier.
 * Registering rejects null and duplicate ids, and listing returns an immutable copy sorted by that
 * string.
 */
package com.obtelix.library.module;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class ModuleRegistry {
    private static final ModuleRegistry INSTANCE = new ModuleRegistry();
    private final Map<String, ObtelixModule> modules = new TreeMap<>();

    ModuleRegistry() {
    }

    public static ModuleRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(ObtelixModule module) {
        if (module == null) {
            throw new IllegalArgumentException("Module descriptor must not be null");
        }
        // putIfAbsent keeps the first descriptor, so a repeated id throws without overwriting it.
        if (this.modules.putIfAbsent(module.id().toString(), module) != null) {
            throw new IllegalArgumentException("Module ID already registered: " + module.id());
        }
    }

    public synchronized List<ObtelixModule> modules() {
        return List.copyOf(this.modules.values());
    }
}
