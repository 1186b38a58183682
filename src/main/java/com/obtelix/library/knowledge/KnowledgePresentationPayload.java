/*
 * Serializes a knowledge presentation, made of modules and categories with their entries, together
 * with a revision number into a clientbound custom packet, and rebuilds and checks it on the
 * receiving side. Encoding writes into a scratch buffer capped at MAX_BYTES, so an oversized
 * snapshot fails before anything reaches the output. validateSize reuses that path to test a
 * payload without sending it. The wire layout is a version tag of 2, the revision, the module
 * list, and then the categories, each carrying its entries. decode reads the same order and
 * rejects duplicates, blank names, empty categories, out-of-range counts and trailing bytes with a
 * DecoderException.
 */
package com.obtelix.library.knowledge;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record KnowledgePresentationPayload(long revision, KnowledgePresentation presentation)
    implements CustomPacketPayload {
  public static final Type<KnowledgePresentationPayload> TYPE =
      new Type<>(Identifier.parse("obtelix_library:knowledge_presentation"));
  public static final StreamCodec<FriendlyByteBuf, KnowledgePresentationPayload> CODEC =
      StreamCodec.of(KnowledgePresentationPayload::encode, KnowledgePresentationPayload::decode);

  /**
   * Limits used in both directions: the byte cap bounds the scratch buffer and incoming data, the
   * group cap applies separately to modules and to categories, the entry cap applies to the total
   * across all categories, and the part cap limits body parts and related IDs per entry.
   */
  static final int MAX_BYTES = 1_000_000;
  static final int MAX_GROUPS = 4_096;
  static final int MAX_ENTRIES = 16_384;
  static final int MAX_PARTS = 1_024;
  static final int MAX_TEXT = 32_767;

  /**
   * Revision 0 is the empty initial snapshot the transport holds, so any non-negative revision is
   * accepted.
   */
  public KnowledgePresentationPayload {
    if (revision < 0L || presentation == null)
      throw new IllegalArgumentException("Invalid presentation payload");
  }

  @Override public Type<KnowledgePresentationPayload> type() { return TYPE; }

  public static KnowledgePresentation empty() {
    return new KnowledgePresentation(List.of(), List.of());
  }

  private static void encode(FriendlyByteBuf output, KnowledgePresentationPayload payload) {
    // Netty throws once a write would grow this buffer past its maximum capacity, which turns an
    // oversized snapshot into an exception before any byte is copied to output.
    FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer(256, MAX_BYTES));
    try {
      // Protocol version tag; decode rejects any other value.
      buffer.writeVarInt(2);
      buffer.writeVarLong(payload.revision());
      writeCount(buffer, payload.presentation.modules().size(), MAX_GROUPS);
      for (KnowledgePresentation.Module module : payload.presentation.modules()) {
        buffer.writeIdentifier(module.id());
        buffer.writeUtf(module.displayName(), MAX_TEXT);
      }
      writeCount(buffer, payload.presentation.categories().size(), MAX_GROUPS);
      int total = 0;
      for (KnowledgePresentation.Category category : payload.presentation.categories()) {
        buffer.writeIdentifier(category.id());
        writeText(buffer, category.displayNameText());
        // This is a running total across categories: with two categories of 10,000 entries each,
        // the second pushes total to 20,000 and encoding stops, matching the entryIds size check
        // in decode.
        total += category.entries().size();
        if (total > MAX_ENTRIES) throw new IllegalArgumentException("Too many knowledge entries");
        writeCount(buffer, category.entries().size(), MAX_ENTRIES);
        for (KnowledgeEntry entry : category.entries()) {
          buffer.writeIdentifier(entry.id());
          buffer.writeIdentifier(entry.moduleId());
          writeText(buffer, entry.titleText());
          buffer.writeIdentifier(entry.categoryId());
          // The count written here must equal the number of parts the following loop writes,
          // because decode reads exactly that many texts.
          writeCount(buffer, entry.body().size(), MAX_PARTS);
          for (KnowledgeText part : entry.bodyText()) writeText(buffer, part);
          writeCount(buffer, entry.relatedEntryIds().size(), MAX_PARTS);
          for (Identifier related : entry.relatedEntryIds()) buffer.writeIdentifier(related);
        }
      }
      output.writeBytes(buffer);
    } finally {
      // Released in finally so the scratch buffer is freed even when a limit throws midway.
      buffer.release();
    }
  }

  static void validateSize(KnowledgePresentationPayload payload) {
    FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer(256, MAX_BYTES));
    // Runs the full encode and discards the bytes; any limit violation comes out as the exception
    // from the encode path.
    try { CODEC.encode(buffer, payload); } finally { buffer.release(); }
  }

  private static KnowledgePresentationPayload decode(FriendlyByteBuf buffer) {
    // Checked before parsing so an oversized frame is rejected without reading any of it.
    if (buffer.readableBytes() > MAX_BYTES)
      throw new io.netty.handler.codec.DecoderException("Knowledge payload exceeds byte limit");
    if (buffer.readVarInt() != 2)
      throw new io.netty.handler.codec.DecoderException("Unsupported knowledge protocol version");
    long revision = buffer.readVarLong();
    List<KnowledgePresentation.Module> modules = readList(buffer, MAX_GROUPS, item ->
        new KnowledgePresentation.Module(readId(item), readName(item)));
    HashSet<Identifier> moduleIds = new HashSet<>();
    for (KnowledgePresentation.Module module : modules)
      if (!moduleIds.add(module.id()))
        throw new io.netty.handler.codec.DecoderException("Duplicate module ID");

    HashSet<Identifier> categoryIds = new HashSet<>();
    HashSet<Identifier> entryIds = new HashSet<>();
    List<KnowledgePresentation.Category> categories = readList(buffer, MAX_GROUPS, item -> {
      Identifier id = readId(item);
      KnowledgeText displayName = readText(item);
      if (!categoryIds.add(id))
        throw new io.netty.handler.codec.DecoderException("Duplicate category ID");
      List<KnowledgeEntry> entries = readList(item, MAX_ENTRIES, entryBuffer -> {
        // Arguments are evaluated left to right in wire order: entry ID, module ID, title,
        // category ID, body parts, related IDs; the final empty list is not carried on the wire.
        KnowledgeEntry entry = KnowledgeEntry.localized(
            readId(entryBuffer), readId(entryBuffer), readText(entryBuffer), readId(entryBuffer),
            readList(entryBuffer, MAX_PARTS, KnowledgePresentationPayload::readText),
            readList(entryBuffer, MAX_PARTS, KnowledgePresentationPayload::readId), List.of());
        // Each entry must name the category that contains it, entry IDs must be unique across all
        // categories, and the growing set size enforces the same total entry cap as encode.
        if (!entry.categoryId().equals(id) || !entryIds.add(entry.id())
            || entryIds.size() > MAX_ENTRIES)
          throw new io.netty.handler.codec.DecoderException("Invalid category membership");
        return entry;
      });
      if (entries.isEmpty())
        throw new io.netty.handler.codec.DecoderException("Empty presentation category");
      return new KnowledgePresentation.Category(id, displayName, entries);
    });
    // Leftover bytes after the last category mean the layout does not match, so the payload is
    // rejected rather than partly accepted.
    if (buffer.isReadable())
      throw new io.netty.handler.codec.DecoderException("Trailing knowledge payload data");
    return new KnowledgePresentationPayload(revision, new KnowledgePresentation(modules, categories));
  }

  private static void writeText(FriendlyByteBuf buffer, KnowledgeText text) {
    // Tag 0 marks a literal that carries only the fallback; tag 1 marks a translatable text whose
    // key comes first. readText dispatches on this byte.
    buffer.writeByte(text.translationKey() == null ? 0 : 1);
    if (text.translationKey() != null) buffer.writeUtf(text.translationKey(), MAX_TEXT);
    buffer.writeUtf(text.fallback(), MAX_TEXT);
  }

  private static KnowledgeText readText(FriendlyByteBuf buffer) {
    int tag = buffer.readUnsignedByte();
    if (tag == 0) return KnowledgeText.literal(readName(buffer));
    // Reads the key and then the fallback, matching writeText; both must be non-blank.
    if (tag == 1) return KnowledgeText.translatable(readName(buffer), readName(buffer));
    throw new io.netty.handler.codec.DecoderException("Unknown knowledge text tag: " + tag);
  }

  private static Identifier readId(FriendlyByteBuf buffer) {
    Identifier value = buffer.readIdentifier();
    if (value.getNamespace().isEmpty() || value.getPath().isEmpty())
      throw new io.netty.handler.codec.DecoderException("Empty identifier");
    return value;
  }

  private static String readName(FriendlyByteBuf buffer) {
    String value = buffer.readUtf(MAX_TEXT);
    if (value.isBlank())
      throw new io.netty.handler.codec.DecoderException("Blank presentation name");
    return value;
  }

  private static void writeCount(FriendlyByteBuf buffer, int count, int max) {
    if (count < 0 || count > max) throw new IllegalArgumentException("Knowledge collection exceeds " + max);
    buffer.writeVarInt(count);
  }

  private static <T> List<T> readList(
      FriendlyByteBuf buffer, int max, Function<FriendlyByteBuf, T> reader) {
    int count = buffer.readVarInt();
    // Every element takes at least one byte, so a count larger than the remaining bytes cannot be
    // valid; this stops a forged count from driving a long loop before the data runs out.
    if (count < 0 || count > max || count > buffer.readableBytes())
      throw new io.netty.handler.codec.DecoderException("Invalid knowledge collection count: " + count);
    ArrayList<T> values = new ArrayList<>();
    for (int index = 0; index < count; ++index) values.add(reader.apply(buffer));
    // The returned list is unmodifiable.
    return List.copyOf(values);
  }
}
