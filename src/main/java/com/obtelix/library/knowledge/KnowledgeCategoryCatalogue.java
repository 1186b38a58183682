/*
 * Categories are sorted by order and then by id string. Example: (1, m:b), (1, m:a), (0, m:z) sort
 * as m:z, m:a, m:b.
 */
package com.obtelix.library.knowledge;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * Thread-safe published category snapshot. Empty until a category collection
 * is published.
 */
final class KnowledgeCategoryCatalogue {
    private static final KnowledgeCategoryCatalogue INSTANCE = new KnowledgeCategoryCatalogue();
    private record Snapshot(List<KnowledgeCategory> categories, Map<Identifier, KnowledgeCategory> byId) {}
    private volatile Snapshot snapshot = new Snapshot(List.of(), Map.of());
    static KnowledgeCategoryCatalogue getInstance() { return INSTANCE; }
    List<KnowledgeCategory> categories() { return snapshot.categories(); }
    /**
     * A null id short-circuits to empty, because the immutable map would throw on a null lookup.
     */
    Optional<KnowledgeCategory> find(Identifier id) { return id == null ? Optional.empty() : Optional.ofNullable(snapshot.byId().get(id)); }
    void publish(Map<Identifier, KnowledgeCategory> candidate) {
        // Map.copyOf detaches the snapshot from the caller's map and rejects null keys or values.
        var copy = Map.copyOf(candidate);
        var list = copy.values().stream().sorted(Comparator.comparingInt(KnowledgeCategory::order)
            .thenComparing(category -> category.id().toString())).toList();
        snapshot = new Snapshot(list, copy);
    }
}
