/*
 * Holds an immutable, text-resolved copy of the knowledge presentation for the screen, with lookup
 * maps from identifier to module, category and entry. The factory methods resolve each
 * KnowledgeText to a String once, and the constructor copies the lists, indexes them and rejects
 * duplicate ids. The remaining methods answer lookups and build the display strings the screen
 * shows, such as module names, owner lists and tooltip context.
 */
package com.obtelix.library.client.knowledge;

import com.obtelix.library.knowledge.KnowledgeEntry;
import com.obtelix.library.knowledge.KnowledgePresentation;
import com.obtelix.library.knowledge.KnowledgeText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

final class KnowledgeScreenSnapshot {
    private final List<KnowledgeModuleSnapshot> modules;
    private final Map<Identifier, KnowledgeModuleSnapshot> modulesById;
    private final List<KnowledgeCategorySnapshot> categories;
    private final Map<Identifier, KnowledgeCategorySnapshot> categoriesById;
    private final Map<Identifier, KnowledgeEntry> byId;

    /**
     * Each id must be unique within its kind. Entry ids must be unique across all categories,
     * because byId is one flat index. A duplicate throws IllegalArgumentException naming the id.
     * The maps are then copied with Map.copyOf, so they cannot be modified afterwards.
     */
    KnowledgeScreenSnapshot(final List<KnowledgeModuleSnapshot> modules, final List<KnowledgeCategorySnapshot> categories) {
        this.modules = List.copyOf(modules);
        final var modulesById = new HashMap<Identifier, KnowledgeModuleSnapshot>();
        for (final var module : this.modules) if (modulesById.putIfAbsent(module.id(), module) != null)
            throw new IllegalArgumentException("Duplicate presentation module: " + module.id());
        this.modulesById = Map.copyOf(modulesById);
        this.categories = List.copyOf(categories);
        final var categoriesById = new HashMap<Identifier, KnowledgeCategorySnapshot>();
        final var index = new HashMap<Identifier, KnowledgeEntry>();
        for (final var category : this.categories) {
            if (categoriesById.putIfAbsent(category.id(), category) != null)
                throw new IllegalArgumentException("Duplicate presentation category: " + category.id());
            for (final var entry : category.entries())
                if (index.putIfAbsent(entry.id(), entry) != null)
                    throw new IllegalArgumentException("Duplicate presentation entry: " + entry.id());
        }
        this.categoriesById = Map.copyOf(categoriesById);
        this.byId = Map.copyOf(index);
    }

    static KnowledgeScreenSnapshot from(final KnowledgePresentation presentation) {
        // Resolves all text through KnowledgeLocalization::resolve.
        return from(presentation, KnowledgeLocalization::resolve);
    }

    /**
     * The resolver is applied to every category name, entry title and body paragraph. Ids, related
     * ids and required module ids pass through unchanged.
     */
    static KnowledgeScreenSnapshot from(final KnowledgePresentation presentation, final Function<KnowledgeText, String> text) {
        return new KnowledgeScreenSnapshot(
            presentation.modules().stream().map(module -> new KnowledgeModuleSnapshot(module.id(), module.displayName())).toList(),
            presentation.categories().stream()
            .map(category -> new KnowledgeCategorySnapshot(
                category.id(),
                text.apply(category.displayNameText()),
                category.entries().stream().map(entry -> new KnowledgeEntry(
                    entry.id(),
                    entry.moduleId(),
                    text.apply(entry.titleText()),
                    entry.categoryId(),
                    entry.bodyText().stream().map(text).toList(),
                    entry.relatedEntryIds(),
                    entry.requiresModuleIds()))
                    .toList()))
            .toList());
    }

    List<KnowledgeModuleSnapshot> modules() { return modules; }

    Optional<KnowledgeModuleSnapshot> findModule(final Identifier id) {
        // A null id yields empty instead of a map lookup.
        return id == null ? Optional.empty() : Optional.ofNullable(modulesById.get(id));
    }

    String moduleName(final Identifier id) {
        // Unknown or null module ids show the translated "Unknown module" text instead of failing.
        return findModule(id).map(KnowledgeModuleSnapshot::displayName)
            .orElseGet(() -> Component.translatableWithFallback(
                "ui.obtelix_library.unknown_module", "Unknown module").getString());
    }

    String entryContext(final KnowledgeEntry entry) {
        return Component.translatableWithFallback(
            "ui.obtelix_library.entry_context",
            "From %s (%s); Entry %s",
            moduleName(entry.moduleId()), entry.moduleId().toString(), entry.id().toString()).getString();
    }

    String categoryOwners(final KnowledgeCategorySnapshot category) {
        // Lists each module once, in order of first appearance among the entries: entries from
        // modules a, b, a give the names of a then b. Deduplication is by id, so two modules
        // sharing a display name both appear.
        return category.entries().stream().map(KnowledgeEntry::moduleId).distinct().map(this::moduleName)
            .collect(Collectors.joining(", "));
    }

    String categoryLabel(final KnowledgeCategorySnapshot category) {
        return Component.translatableWithFallback(
            "ui.obtelix_library.category_label",
            "%s — %s",
            category.displayName(), categoryOwners(category)).getString();
    }

    String categoryContext(final KnowledgeCategorySnapshot category) {
        // The Modules part lists raw module identifiers rather than display names, deduplicated in
        // entry order.
        return Component.translatableWithFallback(
            "ui.obtelix_library.category_context",
            "%s; Category %s; Modules %s",
            categoryLabel(category), category.id().toString(),
            category.entries().stream().map(KnowledgeEntry::moduleId).distinct()
                .map(Identifier::toString).collect(Collectors.joining(", "))).getString();
    }

    List<KnowledgeCategorySnapshot> categories() { return categories; }

    Optional<KnowledgeCategorySnapshot> findCategory(final Identifier id) {
        return id == null ? Optional.empty() : Optional.ofNullable(categoriesById.get(id));
    }

    Optional<KnowledgeCategorySnapshot> categoryForEntry(final Identifier id) {
        // Resolves the entry's declared category and keeps it only if that category actually lists
        // the entry. A categoryId that points elsewhere yields empty.
        return find(id).flatMap(entry -> findCategory(entry.categoryId()))
            .filter(category -> category.entries().stream().anyMatch(entry -> entry.id().equals(id)));
    }

    List<KnowledgeEntry> related(final Identifier id) {
        // Keeps the order of relatedEntryIds and drops ids with no entry in the snapshot without
        // reporting them. An unknown or null source id gives an empty list.
        return find(id).stream().flatMap(entry -> entry.relatedEntryIds().stream())
            .flatMap(target -> find(target).stream()).toList();
    }

    Optional<KnowledgeEntry> find(final Identifier id) {
        return id == null ? Optional.empty() : Optional.ofNullable(byId.get(id));
    }
}
