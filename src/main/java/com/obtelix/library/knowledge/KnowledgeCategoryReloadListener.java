/*
 * For each matching resource, parses strict JSON, decodes it into a category under the
 * file-derived id and adds it to a candidate that rejects duplicate ids. A failure in any single
 * file aborts the whole prepare with an IllegalStateException naming the file and its pack, so
 * nothing is published. apply publishes the finished map to the catalogue and logs the count.
 */
package com.obtelix.library.knowledge;

import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.mojang.serialization.JsonOps;
import com.obtelix.library.ObtelixCommons;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Reads category JSON under obtelix_knowledge/categories; the file path, via fileToId, becomes
 * the category id.
 */
final class KnowledgeCategoryReloadListener extends SimplePreparableReloadListener<Map<Identifier, KnowledgeCategory>> {
    private static final FileToIdConverter FILES=FileToIdConverter.json("obtelix_knowledge/categories");
    private final KnowledgeCategoryCatalogue catalogue;
    KnowledgeCategoryReloadListener(KnowledgeCategoryCatalogue catalogue){this.catalogue=catalogue;}
    @Override protected Map<Identifier, KnowledgeCategory> prepare(ResourceManager manager, ProfilerFiller profiler) {
        var candidate=new Candidate();
        // Strict parsing rejects lenient syntax, and the END_DOCUMENT check rejects trailing
        // content such as a second object. Catching RuntimeException also wraps the
        // IllegalArgumentException thrown for decode errors, and try-with-resources closes the
        // reader on every path.
        for(var entry:FILES.listMatchingResources(manager).entrySet()){var file=entry.getKey();try(var reader=new JsonReader(entry.getValue().openAsReader())){reader.setStrictness(Strictness.STRICT);var json=JsonParser.parseReader(reader);if(reader.peek()!=JsonToken.END_DOCUMENT)throw new IOException("Trailing JSON content");var decoded=KnowledgeCategoryDefinition.decode(FILES.fileToId(file),JsonOps.INSTANCE,json);if(!decoded.isSuccess())throw new IllegalArgumentException(decoded.error().orElseThrow().message());candidate.add(file,decoded.result().orElseThrow());}catch(IOException|RuntimeException error){throw new IllegalStateException("Category resource "+file+" (pack "+entry.getValue().sourcePackId()+"): "+error.getMessage(),error);}}
        return Map.copyOf(candidate.categories);
    }
    @Override protected void apply(Map<Identifier, KnowledgeCategory> candidate, ResourceManager manager, ProfilerFiller profiler) { catalogue.publish(candidate); ObtelixCommons.LOGGER.info("Loaded {} Obtelix knowledge categories",candidate.size()); }
    /**
     * sources records which resource first produced each id, so the duplicate error can name both
     * files.
     */
    static final class Candidate {
        private final Map<Identifier, KnowledgeCategory>categories=new HashMap<>();private final Map<Identifier,Identifier>sources=new HashMap<>();
        void add(Identifier resource, KnowledgeCategory category) {
            // putIfAbsent returns the earlier resource when the id is already taken, and the
            // category map is written only after that check passes.
            var previous=sources.putIfAbsent(category.id(),resource);
            if(previous!=null)throw new IllegalArgumentException("Duplicate canonical category ID "+category.id()+" from "+previous+" and "+resource);
            categories.put(category.id(),category);
        }
    }
}
