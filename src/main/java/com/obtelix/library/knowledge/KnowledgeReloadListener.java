/*
 * Reads every JSON file under obtelix_knowledge/entries during a resource reload, decodes each
 * file into a KnowledgeEntry keyed by its ID, and publishes the finished map to the catalogue.
 * prepare builds the map through a Candidate that rejects duplicate IDs. Any bad file throws an
 * exception naming the file and its pack, which ends prepare before apply runs, so a partial set
 * is not published.
 */
package com.obtelix.library.knowledge;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.mojang.serialization.DataResult;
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
 * Loads every JSON file under obtelix_knowledge/entries into entries keyed by their canonical ID,
 * then hands the set to the catalogue.
 */
final class KnowledgeReloadListener
    extends SimplePreparableReloadListener<Map<Identifier, KnowledgeEntry>> {
  private static final FileToIdConverter FILES =
      FileToIdConverter.json("obtelix_knowledge/entries");
  private final KnowledgeCatalogue catalogue;

  KnowledgeReloadListener(KnowledgeCatalogue catalogue) { this.catalogue = catalogue; }

  @Override
  protected Map<Identifier, KnowledgeEntry> prepare(
      ResourceManager manager, ProfilerFiller profiler) {
    Candidate candidate = new Candidate();
    for (var source : FILES.listMatchingResources(manager).entrySet()) {
      Identifier file = source.getKey();
      try (JsonReader reader = new JsonReader(source.getValue().openAsReader())) {
        // Strict mode rejects lenient JSON such as comments or unquoted names.
        reader.setStrictness(Strictness.STRICT);
        JsonElement json = JsonParser.parseReader(reader);
        // parseReader stops after one value, so this peek catches any content that follows it.
        if (reader.peek() != JsonToken.END_DOCUMENT)
          throw new IOException("Trailing JSON content");
        DataResult<KnowledgeEntry> decoded =
            KnowledgeDefinition.decode(FILES.fileToId(file), JsonOps.INSTANCE, json);
        if (!decoded.isSuccess())
          throw new IllegalArgumentException(decoded.error().orElseThrow().message());
        candidate.add(file, decoded.result().orElseThrow());
      } catch (IOException | RuntimeException exception) {
        throw new IllegalStateException("Knowledge resource " + file + " (pack "
            + source.getValue().sourcePackId() + "): " + exception.getMessage(), exception);
      }
    }
    // An immutable snapshot is handed on to apply.
    return Map.copyOf(candidate.entries);
  }

  @Override
  protected void apply(
      Map<Identifier, KnowledgeEntry> candidate, ResourceManager manager,
      ProfilerFiller profiler) {
    catalogue.publish(candidate);
    ObtelixCommons.LOGGER.info("Loaded {} Obtelix knowledge entries", candidate.size());
  }

  /**
   * Tracks which file first claimed each canonical ID so a duplicate error can name both files.
   */
  static final class Candidate {
    private final Map<Identifier, KnowledgeEntry> entries = new HashMap<>();
    private final Map<Identifier, Identifier> sources = new HashMap<>();

    void add(Identifier file, KnowledgeEntry entry) {
      // putIfAbsent records the source and detects a clash in a single lookup.
      Identifier first = sources.putIfAbsent(entry.id(), file);
      if (first != null)
        throw new IllegalArgumentException("Duplicate canonical knowledge ID " + entry.id()
            + " from " + first + " and " + file);
      entries.put(entry.id(), entry);
    }
  }
}
