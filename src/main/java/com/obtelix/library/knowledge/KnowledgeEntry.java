/*
 * Holds one knowledge entry, immutable and fully validated. Every constructor path ends in the
 * private constructor. It checks IDs, the title, each body paragraph, and the related and
 * required-module lists, and throws IllegalArgumentException naming the entry on the first
 * failure. It stores unmodifiable copies afterwards. Text is kept as KnowledgeText, and the String
 * accessors derive fallback values on every call.
 */
package com.obtelix.library.knowledge;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.Identifier;

public final class KnowledgeEntry {

	private final Identifier id;
	private final Identifier moduleId;
	private final Identifier categoryId;
	private final KnowledgeText titleText;
	private final List<KnowledgeText> bodyText;
	private final List<Identifier> relatedEntryIds;
	private final List<Identifier> requiresModuleIds;

	/**
	 * A null body is passed on as null instead of being streamed, so the private constructor
	 * reports it as IllegalArgumentException rather than NullPointerException.
	 */
	public KnowledgeEntry(Identifier id, Identifier moduleId, String title, Identifier categoryId,
	                      List<String> body, List<Identifier> relatedEntryIds,
	                      List<Identifier> requiresModuleIds) {
		this(id, moduleId, KnowledgeText.literal(title), categoryId,
				body == null ? null : body.stream().map(KnowledgeText::literal).toList(),
				relatedEntryIds, requiresModuleIds);
	}

	/**
	 * Used by KnowledgeDefinition.decode for resources whose text is already KnowledgeText.
	 */
	public static KnowledgeEntry localized(Identifier id, Identifier moduleId, KnowledgeText title,
	                                       Identifier categoryId, List<KnowledgeText> body,
	                                       List<Identifier> related, List<Identifier> requires) {
		return new KnowledgeEntry(id, moduleId, title, categoryId, body, related, requires);
	}

	private KnowledgeEntry(Identifier id, Identifier moduleId, KnowledgeText titleText,
	                       Identifier categoryId, List<KnowledgeText> bodyText,
	                       List<Identifier> relatedEntryIds, List<Identifier> requiresModuleIds) {
		// These null checks must come before the fallback() calls below, which would otherwise
		// throw NullPointerException.
		if (titleText == null) throw new IllegalArgumentException("Knowledge title must not be null");
		if (bodyText == null || bodyText.stream().anyMatch(Objects::isNull))
			throw new IllegalArgumentException("Knowledge body must not contain null text");
		// The fallback strings are only validated, never stored; title() and body() compute them
		// again from the stored text.
		String title = titleText.fallback();
		List<String> body = bodyText.stream().map(KnowledgeText::fallback).toList();
		requireId(id, "entry ID"); requireId(moduleId, "module ID"); requireId(categoryId, "category ID");
		if (title == null || title.isBlank())
			throw new IllegalArgumentException("Knowledge entry " + id + " title must not be blank");
		if (body == null || body.isEmpty())
			throw new IllegalArgumentException("Knowledge entry " + id + " body requires at least one paragraph");
		// The reported index is zero-based, so a blank second paragraph is reported as "body
		// paragraph 1".
		for (int i = 0; i < body.size(); i++) if (body.get(i) == null || body.get(i).isBlank())
			throw new IllegalArgumentException("Knowledge entry " + id + " body paragraph " + i + " must not be blank");
		if (relatedEntryIds == null) throw new IllegalArgumentException("Knowledge entry " + id
				+ " related list must not be null");
		// One set serves both duplicate checks and is cleared between them, so an ID may appear in
		// both the related and the requires lists.
		HashSet<Identifier> seen = new HashSet<>();
		for (Identifier related : relatedEntryIds) {
			requireId(related, "entry " + id + " related ID");
			// An entry cannot list itself as related; an entry x:a whose related list holds x:a
			// fails here.
			if (id.equals(related)) throw new IllegalArgumentException("Knowledge entry " + id
					+ " related list must not reference itself");
			if (!seen.add(related)) throw new IllegalArgumentException("Knowledge entry " + id
					+ " duplicate related ID: " + related);
		}
		// The copy is taken only after the loop has passed, so a list that fails validation is
		// never copied.
		relatedEntryIds = List.copyOf(relatedEntryIds);
		if (requiresModuleIds == null) throw new IllegalArgumentException("Knowledge entry " + id
				+ " requires_modules must not be null");
		seen.clear();
		for (Identifier required : requiresModuleIds) {
			requireId(required, "entry " + id + " requires_modules ID");
			// An entry's own module cannot be listed as a requirement, because the owner must
			// already be registered anyway.
			if (moduleId.equals(required)) throw new IllegalArgumentException("Knowledge entry " + id
					+ " requires_modules must not include its owner " + moduleId);
			if (!seen.add(required)) throw new IllegalArgumentException("Knowledge entry " + id
					+ " duplicate requires_modules ID: " + required);
		}
		requiresModuleIds = List.copyOf(requiresModuleIds);
		this.id = id; this.moduleId = moduleId; this.categoryId = categoryId;
		// bodyText is copied so that the caller's list cannot change the stored paragraphs.
		this.titleText = titleText; this.bodyText = List.copyOf(bodyText);
		this.relatedEntryIds = relatedEntryIds; this.requiresModuleIds = requiresModuleIds;
	}

	/** @return the entry ID */
	public Identifier id() {
		return id;
	}

	/** @return the ID of the owning module */
	public Identifier moduleId() {
		return moduleId;
	}

	/** @return the ID of the entry's category */
	public Identifier categoryId() {
		return categoryId;
	}

	/** @return the human-readable title */
	public String title() {
		return titleText.fallback();
	}

	/** @return paragraphs in display order */
	public List<String> body() {
		// Builds a new list on each call, so callers that need the strings repeatedly should keep
		// the result.
		return bodyText.stream().map(KnowledgeText::fallback).toList();
	}

	/** @return the localized title */
	public KnowledgeText titleText() {
		return titleText;
	}

	/** @return localized paragraphs, whose fallbacks are exposed by {@link #body()} */
	public List<KnowledgeText> bodyText() {
		return bodyText;
	}

	/** @return IDs of related entries, in their original order */
	public List<Identifier> relatedEntryIds() {
		return relatedEntryIds;
	}

	/** @return module IDs that must all be registered for this entry to be presented */
	public List<Identifier> requiresModuleIds() {
		return requiresModuleIds;
	}

	@Override
	public boolean equals(Object o) {
		// Compares all seven fields, including the order of each list, so entries that differ only
		// in related order are not equal.
		return o instanceof KnowledgeEntry e && id.equals(e.id) && moduleId.equals(e.moduleId)
				&& categoryId.equals(e.categoryId) && titleText.equals(e.titleText)
				&& bodyText.equals(e.bodyText) && relatedEntryIds.equals(e.relatedEntryIds)
				&& requiresModuleIds.equals(e.requiresModuleIds);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, moduleId, categoryId, titleText, bodyText, relatedEntryIds, requiresModuleIds);
	}

	@Override
	public String toString() {
		// Includes only the ID and title text, so two unequal entries can print the same.
		return "KnowledgeEntry[" + id + ", " + titleText + "]";
	}

	/**
	 * Rejects null as well as empty parts, and is also applied to each element of the two ID
	 * lists.
	 */
	private static void requireId(Identifier id, String field) {
		if (id == null || id.getNamespace().isEmpty() || id.getPath().isEmpty())
			throw new IllegalArgumentException("Knowledge " + field + " must have a non-empty namespace and path");
	}
}
