/*
 * Immutable module identity for the screen, holding an ID and a display name. The constructor
 * throws on a null ID or on a null or blank name, so the accessors never return either.
 */
package com.obtelix.library.client.knowledge;

import java.util.Objects;

import net.minecraft.resources.Identifier;

final class KnowledgeModuleSnapshot {
    private final Identifier id;
    private final String displayName;

    KnowledgeModuleSnapshot(Identifier id, String displayName) {
        this.id = Objects.requireNonNull(id, "Module ID must not be null");
        if (displayName == null || displayName.isBlank()) {
            throw new IllegalArgumentException("Module " + id + " display name must not be blank");
        }
        this.displayName = displayName;
    }

    Identifier id() {
        return id;
    }

    String displayName() {
        return displayName;
    }
}
