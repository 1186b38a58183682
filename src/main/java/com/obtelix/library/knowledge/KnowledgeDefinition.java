/*
 * Decodes one knowledge resource from any DynamicOps format into a validated KnowledgeEntry. A
 * strict outer decoder first rejects unknown keys and empty values for the two optional lists. It
 * then passes the same input to a record codec, whose per-field wrappers prefix each error with
 * the field name. decode parses, prefixes any failure with the resource ID, and converts the
 * definition through KnowledgeEntry.localized, which re-checks rules the codec cannot see.
 * Encoding goes straight through the record codec.
 */
package com.obtelix.library.knowledge;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.Identifier;

record KnowledgeDefinition(Identifier module, KnowledgeText title, Identifier category,
		List<KnowledgeText> body, List<Identifier> related, List<Identifier> requiresModules) {
	/**
	 * These are the only keys the outer decoder accepts, so a new field must be added here as well
	 * as to RECORD, or every resource using it is rejected.
	 */
	private static final Set<String> FIELDS = Set.of("module", "title", "category", "body", "related",
			"requires_modules");
	/**
	 * Used for every ID field, so an identifier that parses but has an empty namespace or path
	 * fails during decoding rather than later.
	 */
	private static final Codec<Identifier> ID = Identifier.CODEC.validate(identifier ->
			identifier.getNamespace().isEmpty() || identifier.getPath().isEmpty()
					? DataResult.error(() -> "Identifier requires a non-empty namespace and path")
					: DataResult.success(identifier));
	private static final Codec<KnowledgeText> TEXT = KnowledgeText.CODEC;
	private static final Codec<List<KnowledgeText>> BODY = TEXT.listOf().validate(body -> body.isEmpty()
			? DataResult.error(() -> "Body requires at least one paragraph") : DataResult.success(body));
	/**
	 * Duplicates are found by comparing sizes, so [a:x, a:x] gives a set of 1 against a list of 2
	 * and fails, while a valid list keeps its order.
	 */
	private static final Codec<List<Identifier>> RELATED = ID.listOf().validate(ids -> new HashSet<>(ids).size() != ids.size()
			? DataResult.error(() -> "Duplicate related IDs") : DataResult.success(ids));
	private static final Codec<List<Identifier>> REQUIRES = ID.listOf().validate(ids -> new HashSet<>(ids).size() != ids.size()
			? DataResult.error(() -> "Duplicate required module IDs") : DataResult.success(ids));
	/**
	 * Four fields are required and the two lists default to empty when absent; contextual sits
	 * inside optionalFieldOf so that a present but malformed list still names its field in the
	 * error.
	 */
	private static final Codec<KnowledgeDefinition> RECORD = RecordCodecBuilder.create(instance -> instance.group(
			field("module", ID).forGetter(KnowledgeDefinition::module),
			field("title", TEXT).forGetter(KnowledgeDefinition::title),
			field("category", ID).forGetter(KnowledgeDefinition::category),
			field("body", BODY).forGetter(KnowledgeDefinition::body),
			contextual("related", RELATED).optionalFieldOf("related", List.of()).forGetter(KnowledgeDefinition::related),
			contextual("requires_modules", REQUIRES).optionalFieldOf("requires_modules", List.of())
					.forGetter(KnowledgeDefinition::requiresModules))
			.apply(instance, (module, title, category, body, related, requires) ->
					new KnowledgeDefinition(module, title, category, body, related, requires)));

	/**
	 * Encoding uses RECORD as is, and only decoding goes through the stricter checks below.
	 */
	static final Codec<KnowledgeDefinition> CODEC = Codec.of(RECORD, new Decoder<>() {
		@Override public <T> DataResult<Pair<KnowledgeDefinition, T>> decode(DynamicOps<T> ops, T input) {
			return ops.getMap(input).flatMap(map -> {
				// A non-string key maps to the placeholder and is therefore always reported as
				// unknown; sorting keeps the message the same whatever order the map yields.
				List<String> unknown = map.entries().map(entry -> ops.getStringValue(entry.getFirst())
						.result().orElse("<non-string key>")).filter(key -> !FIELDS.contains(key)).sorted().toList();
				if (!unknown.isEmpty()) return DataResult.error(() -> "Unknown knowledge fields: " + unknown);
				// Explicit nulls for the optional lists are rejected instead of silently defaulting
				for (String listField : List.of("related", "requires_modules")) {
					// A key must equal the field name and its value must equal ops.empty() for the
					// field to be rejected, so absent lists still fall back to List.of().
					if (map.entries().anyMatch(entry -> ops.getStringValue(entry.getFirst()).result()
							.filter(listField::equals).isPresent() && Objects.equals(entry.getSecond(), ops.empty())))
						return DataResult.error(() -> listField + " must be an identifier list, not null");
				}
				// Decodes the original input rather than the map view, so RECORD applies its own
				// checks to the full value.
				return RECORD.decode(ops, input);
			});
		}
	});

	/**
	 * Builds a definition from plain strings by wrapping the title and each paragraph with
	 * KnowledgeText.literal.
	 */
	KnowledgeDefinition(Identifier module, String title, Identifier category, List<String> body,
			List<Identifier> related, List<Identifier> requires) {
		this(module, KnowledgeText.literal(title), category,
				body.stream().map(KnowledgeText::literal).toList(), related, requires);
	}
	/**
	 * List.copyOf makes the lists unmodifiable and throws NullPointerException on a null list or a
	 * null element.
	 */
	KnowledgeDefinition {body = List.copyOf(body); related = List.copyOf(related);
		requiresModules = List.copyOf(requiresModules);}

	private static <A> MapCodec<A> field(String name, Codec<A> codec) {
		return contextual(name, codec).fieldOf(name);
	}

	/** Wraps a codec so decode errors are prefixed with the field name. */
	private static <A> Codec<A> contextual(String name, Codec<A> codec) {
		return Codec.of(codec, new Decoder<>() {
			@Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
				// For example, a bad module ID yields an error that starts with "module: "
				// followed by the codec's own message.
				return codec.decode(ops, input).mapError(message -> name + ": " + message);
			}
		});
	}

	/**
	 * The resource ID is known only here, so checks that need it happen in KnowledgeEntry, such as
	 * a related list that names the entry itself.
	 */
	static <T> DataResult<KnowledgeEntry> decode(Identifier resourceId, DynamicOps<T> ops, T input) {
		DataResult<KnowledgeDefinition> decoded = CODEC.parse(ops, input);
		if (!decoded.isSuccess()) return DataResult.error(() -> "Knowledge resource " + resourceId
				+ ": " + decoded.error().orElseThrow().message());
		KnowledgeDefinition definition = decoded.result().orElseThrow();
		try {
			return DataResult.success(KnowledgeEntry.localized(resourceId, definition.module, definition.title,
					definition.category, definition.body, definition.related, definition.requiresModules));
		} catch (IllegalArgumentException exception) {
			return DataResult.error(() -> "Knowledge resource " + resourceId + ": " + exception.getMessage());
		}
	}
}
