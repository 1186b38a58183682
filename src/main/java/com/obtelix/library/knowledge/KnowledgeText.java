/*
 * Represents display text as a required fallback string plus an optional translation key, and
 * provides a codec for reading and writing it in data files. A literal is encoded as a bare
 * string. A translatable text becomes an object with a translate key, plus a fallback only when
 * the fallback differs from the key. Decoding accepts both shapes and reports constructor rule
 * violations as DataResult errors instead of exceptions.
 */
package com.obtelix.library.knowledge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public record KnowledgeText(String fallback, String translationKey) {
  /**
   * A fallback must be non-blank in every case; a key may be absent (null) but must not be blank.
   */
  public KnowledgeText {
    if (fallback == null || fallback.isBlank())
      throw new IllegalArgumentException("Text fallback must not be blank");
    if (translationKey != null && translationKey.isBlank())
      throw new IllegalArgumentException("Translation key must not be blank");
  }

  public static KnowledgeText literal(String text) {
    return new KnowledgeText(text, null);
  }

  public static KnowledgeText translatable(String translationKey, String fallback) {
    if (translationKey == null || translationKey.isBlank())
      throw new IllegalArgumentException("Translation key must not be blank");
    // With a null fallback the key doubles as the fallback, so translatable("x.y", null) yields
    // fallback "x.y".
    return new KnowledgeText(fallback == null ? translationKey : fallback, translationKey);
  }

  static final Codec<KnowledgeText> CODEC = Codec.of(new Encoder<>() {
    @Override public <T> DataResult<T> encode(
        KnowledgeText value, DynamicOps<T> operations, T prefix) {
      if (value.translationKey == null)
        return operations.mergeToPrimitive(prefix, operations.createString(value.fallback));
      LinkedHashMap<T, T> fields = new LinkedHashMap<>();
      fields.put(operations.createString("translate"),
          operations.createString(value.translationKey));
      // Leaving out an equal fallback keeps the output short; decoding an object without a
      // fallback restores it from the key, so the round trip keeps the same value.
      if (!value.fallback.equals(value.translationKey))
        fields.put(operations.createString("fallback"), operations.createString(value.fallback));
      return operations.mergeToMap(prefix, fields);
    }
  }, new Decoder<>() {
    @Override public <T> DataResult<com.mojang.datafixers.util.Pair<KnowledgeText, T>> decode(
        DynamicOps<T> operations, T input) {
      // A plain string decodes as a literal.
      Optional<String> string = operations.getStringValue(input).result();
      if (string.isPresent()) return validated(string.get(), null, operations);
      return operations.getMap(input).flatMap(map -> {
        // Non-string keys become "<key>", which is not an allowed name and so fails the check
        // below.
        List<String> keys = map.entries().map(pair -> operations.getStringValue(pair.getFirst())
            .result().orElse("<key>")).toList();
        // Only translate and fallback are allowed, and translate must be present, so
        // {"fallback":"x"} alone is rejected.
        if (!Set.of("translate", "fallback").containsAll(keys) || !keys.contains("translate"))
          return DataResult.error(() -> "Text object requires translate and permits only fallback");
        return operations.getStringValue(map.get("translate")).flatMap(key ->
            keys.contains("fallback")
                ? operations.getStringValue(map.get("fallback")).flatMap(
                    fallback -> validated(fallback, key, operations))
                : validated(key, key, operations));
      });
    }

    // Converts the constructor's IllegalArgumentException into a DataResult error; the remainder
    // is empty because the whole input is consumed.
    private <T> DataResult<com.mojang.datafixers.util.Pair<KnowledgeText, T>> validated(
        String fallback, String key, DynamicOps<T> operations) {
      try { return DataResult.success(com.mojang.datafixers.util.Pair.of(
          new KnowledgeText(fallback, key), operations.empty())); }
      catch (IllegalArgumentException exception) { return DataResult.error(exception::getMessage); }
    }
  });
}
