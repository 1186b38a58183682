/*
 * Holds the result of KnowledgePresentationAssembler: modules, plus categories that carry their
 * entries. Its constructors are package-private, so only this package builds instances. Lists are
 * copied when an instance is built, and the nested Module and Category types expose only getters.
 */
package com.obtelix.library.knowledge;

import java.util.List;

import net.minecraft.resources.Identifier;

public final class KnowledgePresentation {
	private final List<Module> modules;
	private final List<Category> categories;

	KnowledgePresentation(List<Module> modules, List<Category> categories) {
		// List.copyOf gives unmodifiable lists and throws NullPointerException on null elements.
		this.modules = List.copyOf(modules);
		this.categories = List.copyOf(categories);
	}

	/** @return modules in the order given at construction */
	public List<Module> modules() {
		return modules;
	}
	/** @return categories in the order given at construction */
	public List<Category> categories() {
		return categories;
	}

	public static final class Module {
		private final Identifier id;
		private final String displayName;
		Module(Identifier id, String displayName) {
			this.id = id;
			this.displayName = displayName;
		}
		public Identifier id() {
			return id;
		}
		public String displayName() {
			return displayName;
		}
	}

	public static final class Category {
		private final Identifier id;
		private final KnowledgeText displayNameText;
		private final List<KnowledgeEntry> entries;
		/**
		 * Used when the display name is a plain string; it wraps the name with
		 * KnowledgeText.literal and delegates.
		 */
		Category(Identifier id, String displayName, List<KnowledgeEntry> entries) {
			this(id, KnowledgeText.literal(displayName), entries);
		}
		Category(Identifier id, KnowledgeText displayName, List<KnowledgeEntry> entries) {
			this.id = id;
			this.displayNameText = displayName;
			// Copies the entries, so later changes to the assembler's working list do not reach
			// the category.
			this.entries = List.copyOf(entries);
		}
		public Identifier id() {
			return id;
		}
		/** @return the category's display name */
		public KnowledgeText displayNameText() {
			return displayNameText;
		}
		/**
		 * Computed from the stored text on each call, not stored separately.
		 */
		public String displayName() {
			return displayNameText.fallback();
		}
		/** @return member entries in the order given at construction */
		public List<KnowledgeEntry> entries() {
			return entries;
		}
	}
}
