/*
 * Immutable view of one knowledge category for the screen, made of an ID, a display name and a
 * list of entries. The constructor rejects a null ID, a null or blank name, an empty entry list
 * and any entry whose category ID differs, so holders of the object never need to check these
 * again.
 */
package com.obtelix.library.client.knowledge;

import com.obtelix.library.knowledge.KnowledgeEntry;

import java.util.List;
import java.util.Objects;

import net.minecraft.resources.Identifier;

final class KnowledgeCategorySnapshot {
    private final Identifier id;
    private final String displayName;
    private final List<KnowledgeEntry> entries;

    KnowledgeCategorySnapshot(Identifier id, String displayName, List<KnowledgeEntry> entries) {
        this.id = Objects.requireNonNull(id, "Category ID must not be null");
        if (displayName == null || displayName.isBlank()) {
            throw new IllegalArgumentException("Category " + id + " display name must not be blank");
        }
        this.displayName = displayName;
        // The list is copied before it is checked, so later changes to the caller's list cannot
        // affect it; List.copyOf also throws on a null list or a null element.
        this.entries = List.copyOf(entries);
        if (this.entries.isEmpty()) {
            throw new IllegalArgumentException("Presentation category " + id + " must contain entries");
        }
        // For example, category a:tools holding an entry whose category is a:food throws.
        for (KnowledgeEntry entry : this.entries) {
            if (!id.equals(entry.categoryId())) {
                throw new IllegalArgumentException("Entry " + entry.id() + " belongs to " + entry.categoryId()
                        + ", not category " + id);
            }
        }
    }

    Identifier id() {
        return id;
    }

    String displayName() {
        return displayName;
    }

    List<KnowledgeEntry> entries() {
        return entries;
    }
}
