/*
 * Checks that modules, categories and entries agree, then builds a KnowledgePresentation from
 * them, throwing IllegalArgumentException on the first inconsistency. Module IDs must be unique,
 * and every entry and category must belong to a registered module. Categories are walked in sorted
 * order. Each member must exist, name that category and appear in only one category. Members whose
 * required modules are not all registered are hidden, but they still count as categorized.
 */
package com.obtelix.library.knowledge;

import com.obtelix.library.module.ObtelixModule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.minecraft.resources.Identifier;

final class KnowledgePresentationAssembler {
	static KnowledgePresentation assemble(List<ObtelixModule> modules,
			List<KnowledgeCategory> categories, List<KnowledgeEntry> entries) {
		HashSet<Identifier> moduleIds = new HashSet<>();
		for (ObtelixModule module : modules)
			if (!moduleIds.add(module.id())) throw new IllegalArgumentException("Duplicate module " + module.id());
		HashMap<Identifier, KnowledgeEntry> byId = new HashMap<>();
		for (KnowledgeEntry entry : entries) {
			// putIfAbsent both indexes the entry and detects a duplicate ID in a single lookup.
			if (byId.putIfAbsent(entry.id(), entry) != null)
				throw new IllegalArgumentException("Duplicate entry " + entry.id());
			if (!moduleIds.contains(entry.moduleId()))
				throw new IllegalArgumentException("Entry " + entry.id() + " unregistered module " + entry.moduleId());
		}
		HashSet<Identifier> seenCategories = new HashSet<>(); HashSet<Identifier> assigned = new HashSet<>();
		List<KnowledgePresentation.Category> result = new ArrayList<>();
		// Sorts by order, then by ID string, so order 1 b:x comes before order 2 a:y, and between
		// two order-2 categories a:z comes before b:a.
		for (KnowledgeCategory category : categories.stream().sorted(Comparator
				.comparingInt(KnowledgeCategory::order).thenComparing(c -> c.id().toString())).toList()) {
			if (!seenCategories.add(category.id()))
				throw new IllegalArgumentException("Duplicate category " + category.id());
			if (!moduleIds.contains(category.module()))
				throw new IllegalArgumentException("Category " + category.id() + " unregistered module " + category.module());
			List<KnowledgeEntry> members = new ArrayList<>();
			for (Identifier id : category.entries()) {
				KnowledgeEntry entry = byId.get(id);
				if (entry == null) throw new IllegalArgumentException("Category " + category.id() + " missing member " + id);
				// Also catches an ID listed twice within one category, since the set spans all
				// categories.
				if (!assigned.add(id)) throw new IllegalArgumentException("Entry " + id + " assigned to multiple categories");
				if (!entry.categoryId().equals(category.id()))
					throw new IllegalArgumentException("Category " + category.id() + " member " + id + " belongs to " + entry.categoryId());
				// Entries whose required modules are not all registered are left out
				if (moduleIds.containsAll(entry.requiresModuleIds())) members.add(entry);
			}
			// A category whose members are all filtered out is left out entirely, even though its
			// entries were marked as assigned.
			if (!members.isEmpty())
				result.add(new KnowledgePresentation.Category(category.id(), category.nameText(), members));
		}
		// Comparing sizes is enough because entry IDs are unique and only IDs found in byId are
		// ever added to assigned.
		if (assigned.size() != entries.size()) {
			List<String> missing = byId.keySet().stream().filter(id -> !assigned.contains(id))
					.map(Object::toString).sorted().toList();
			throw new IllegalArgumentException("Uncategorized entries: " + missing);
		}
		// Modules are sorted by ID string whatever their input order, while categories keep their
		// order from the sort.
		return new KnowledgePresentation(modules.stream().sorted(Comparator.comparing(m -> m.id().toString()))
				.map(m -> new KnowledgePresentation.Module(m.id(), m.displayName())).toList(), result);
	}
}
