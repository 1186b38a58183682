/*
 * Keeps the published entries as one volatile immutable snapshot, so a reader always gets a list
 * and a map from the same publish. publish copies the candidate map and sorts the entries by id
 * string to give a stable order.
 */
package com.obtelix.library.knowledge;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public final class KnowledgeCatalogue {
    private static final KnowledgeCatalogue INSTANCE=new KnowledgeCatalogue();
    private record Snapshot(List<KnowledgeEntry>entries,Map<Identifier,KnowledgeEntry>byId){}
    private volatile Snapshot snapshot=new Snapshot(List.of(),Map.of());
    KnowledgeCatalogue(){}
    public static KnowledgeCatalogue getInstance(){return INSTANCE;}
    public List<KnowledgeEntry>entries(){return snapshot.entries();}
    /**
     * id must be non-null, because the immutable map built by Map.copyOf throws on null lookups.
     */
    public Optional<KnowledgeEntry>find(Identifier id){return Optional.ofNullable(snapshot.byId().get(id));}
    void publish(Map<Identifier,KnowledgeEntry>candidate){var copy=Map.copyOf(candidate);var list=copy.values().stream().sorted(Comparator.comparing(entry->entry.id().toString())).toList();snapshot=new Snapshot(list,copy);}
}
