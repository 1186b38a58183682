/*
 * Immutable module descriptor whose constructor rejects a null id, an id with an empty namespace
 * or path, and a null or blank name or version.
 */
package com.obtelix.library.module;

import net.minecraft.resources.Identifier;

public record ObtelixModule(Identifier id, String displayName, String version) {
    public ObtelixModule {
        if (id == null || id.getNamespace().isEmpty() || id.getPath().isEmpty()) {
            throw new IllegalArgumentException("Module ID must have a non-empty namespace and path");
        }
        // isBlank also rejects text made only of whitespace, such as "  ", not only empty strings.
        if (displayName == null || displayName.isBlank()) {
            throw new IllegalArgumentException("Module " + id + " display name must not be blank");
        }
        if (version == null || version.isBlank()) {
            throw new IllegalArgumentException("Module " + id + " version must not be blank");
        }
    }
}
