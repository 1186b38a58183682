/*
 * Exercises the byte codec of KnowledgePresentationPayload and the KnowledgeTransport that
 * publishes presentations. A round trip checks that the revision, the module name and a category
 * holding a localized entry come back equal. Malformed streams are written field by field with the
 * header, category and literal helpers, which lay out the wire format, and each must fail with one
 * exact DecoderException message. The encoder must refuse too many entries summed over categories.
 * The transport must return false without a new revision for a repeated instance, and must keep
 * its previous presentation and revision when publishing throws.
 */
package com.obtelix.library.knowledge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class KnowledgePayloadTest {
    private static final Identifier MODULE = Identifier.parse("tide:core");

    @Test
    void thePayloadTravelsThroughItsCodec() {
        // The second paragraph's translation key has a null fallback, so the round trip must carry
        // a missing fallback as well as a present one.
        KnowledgeEntry pike = KnowledgeEntry.localized(Identifier.parse("tide:pike"), MODULE,
                KnowledgeText.translatable("pike.title", "Pike"), Identifier.parse("tide:fish"),
                List.of(KnowledgeText.literal("A fish."), KnowledgeText.translatable("pike.more", null)),
                List.of(Identifier.parse("tide:rod")), List.of());
        // Encodes a payload with revision 7 into a fresh buffer and decodes that same buffer,
        // whose reader index is still at the start.
        KnowledgePresentationPayload payload = decode(encoded(new KnowledgePresentationPayload(7L, presentation(
                new KnowledgePresentation.Category(Identifier.parse("tide:fish"), KnowledgeText.translatable("fish", "Fish"), List.of(pike))))));
        assertEquals(7L, payload.revision());
        assertEquals("Tidewater", payload.presentation().modules().get(0).displayName());
        KnowledgePresentation.Category category = payload.presentation().categories().get(0);
        assertEquals(KnowledgeText.translatable("fish", "Fish"), category.displayNameText());
        // The decoded entry must equal the original, so every value passed to localized must
        // survive the codec, the null fallback included.
        assertEquals(List.of(pike), category.entries());
    }

    @Test
    void theDecoderRejectsMalformedPayloads() {
        // Each key is the exact message expected for the bytes its writer puts into an empty
        // buffer; the last writer supplies one byte over MAX_BYTES, and that stream must fail on
        // the limit itself.
        Map<String, Consumer<FriendlyByteBuf>> malformed = Map.of(
                "Unsupported knowledge protocol version", buffer -> buffer.writeVarInt(3),
                "Invalid knowledge collection count: 5", buffer -> header(buffer, 5),
                "Blank presentation name", buffer -> { header(buffer, 1); buffer.writeIdentifier(MODULE); buffer.writeUtf(" ", 10); },
                "Duplicate module ID", buffer -> { header(buffer, 2); for (int i = 0; i < 2; i++) { buffer.writeIdentifier(MODULE); buffer.writeUtf("T", 10); } },
                "Unknown knowledge text tag: 7", buffer -> { category(buffer); buffer.writeByte(7); },
                "Empty presentation category", buffer -> { category(buffer); literal(buffer, "Fish"); buffer.writeVarInt(0); },
                "Invalid category membership", buffer -> {
                    category(buffer);
                    literal(buffer, "Fish");
                    // One entry follows inside category tide:fish, but its own category field
                    // below says tide:other.
                    buffer.writeVarInt(1);
                    buffer.writeIdentifier(Identifier.parse("tide:pike"));
                    buffer.writeIdentifier(MODULE);
                    literal(buffer, "Pike");
                    buffer.writeIdentifier(Identifier.parse("tide:other"));
                    buffer.writeVarInt(1);
                    literal(buffer, "Text");
                    buffer.writeVarInt(0);
                },
                "Trailing knowledge payload data", buffer -> {
                    // A complete, valid encoding of an empty presentation, then one stray byte
                    // after it.
                    buffer.writeBytes(encoded(new KnowledgePresentationPayload(1L, KnowledgePresentationPayload.empty())));
                    buffer.writeByte(0);
                },
                "Knowledge payload exceeds byte limit", buffer -> buffer.writeBytes(new FriendlyByteBuf(
                        Unpooled.wrappedBuffer(new byte[KnowledgePresentationPayload.MAX_BYTES + 1]))));
        // Map.of has no fixed iteration order, which does no harm because each case gets its own
        // buffer.
        malformed.forEach((message, writer) -> {
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
            writer.accept(buffer);
            assertEquals(message, assertThrows(DecoderException.class, () -> decode(buffer)).getMessage());
        });
    }

    @Test
    void theEncoderKeepsTheEntryLimitAcrossCategories() {
        // Two categories of 9000 entries each, 18000 in total; encoding them must throw
        // IllegalArgumentException with this message.
        List<KnowledgePresentation.Category> categories = List.of(bigCategory("tide:a", 9000), bigCategory("tide:b", 9000));
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> encoded(new KnowledgePresentationPayload(1L, new KnowledgePresentation(List.of(), categories))));
        assertEquals("Too many knowledge entries", error.getMessage());
    }

    @Test
    void theTransportAdvancesRevisionsAndKeepsThePreviousOneWhenTooLarge() {
        KnowledgeTransport transport = new KnowledgeTransport();
        KnowledgePresentation first = presentation(bigCategory("tide:a", 1));
        // The first publish returns true and gives revision 1; publishing the same instance again
        // returns false, and the revision stays at 1.
        assertTrue(transport.publish(first));
        assertFalse(transport.publish(first));
        assertEquals(1L, transport.current().revision());
        // 40 paragraphs of 30,000 characters make one entry of 1,200,000 characters; publishing it
        // must throw IndexOutOfBoundsException, and the transport must still hold the first
        // presentation at revision 1.
        String paragraph = "x".repeat(30_000);
        KnowledgeEntry huge = new KnowledgeEntry(Identifier.parse("tide:huge"), MODULE, "Huge", Identifier.parse("tide:b"),
                Collections.nCopies(40, paragraph), List.of(), List.of());
        KnowledgePresentation tooLarge = presentation(new KnowledgePresentation.Category(Identifier.parse("tide:b"), "B", List.of(huge)));
        assertThrows(IndexOutOfBoundsException.class, () -> transport.publish(tooLarge));
        assertSame(first, transport.current().presentation());
        assertEquals(1L, transport.current().revision());
        // A new presentation built from the same arguments as the first one is accepted and takes
        // revision 2, so the failed publish used up no revision number.
        assertTrue(transport.publish(presentation(bigCategory("tide:a", 1))));
        assertEquals(2L, transport.current().revision());
    }

    private static KnowledgePresentation presentation(KnowledgePresentation.Category category) {
        return new KnowledgePresentation(List.of(new KnowledgePresentation.Module(MODULE, "Tidewater")), List.of(category));
    }

    /**
     * Builds size entries whose IDs append the index to id (tide:a0, tide:a1, ...), all in module
     * MODULE and this category, each with the single paragraph T.
     */
    private static KnowledgePresentation.Category bigCategory(String id, int size) {
        Identifier category = Identifier.parse(id);
        return new KnowledgePresentation.Category(category, "Big", java.util.stream.IntStream.range(0, size)
                .mapToObj(i -> new KnowledgeEntry(Identifier.parse(id + i), MODULE, "E", category, List.of("T"), List.of(), List.of()))
                .toList());
    }

    /**
     * Writes the header as these tests lay it out: protocol version 2 as a varint (3 is refused),
     * revision 1 as a varlong, then the module count; the caller appends the modules.
     */
    private static void header(FriendlyByteBuf buffer, int modules) {
        buffer.writeVarInt(2);
        buffer.writeVarLong(1L);
        buffer.writeVarInt(modules);
    }

    /**
     * A header with no modules, a category count of 1 and the ID tide:fish; the caller writes the
     * category's text next.
     */
    private static void category(FriendlyByteBuf buffer) {
        header(buffer, 0);
        buffer.writeVarInt(1);
        buffer.writeIdentifier(Identifier.parse("tide:fish"));
    }

    /**
     * Tag byte 0 marks a literal text, followed by the string, capped at 100 characters.
     */
    private static void literal(FriendlyByteBuf buffer, String text) {
        buffer.writeByte(0);
        buffer.writeUtf(text, 100);
    }

    private static FriendlyByteBuf encoded(KnowledgePresentationPayload payload) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        KnowledgePresentationPayload.CODEC.encode(buffer, payload);
        return buffer;
    }

    private static KnowledgePresentationPayload decode(FriendlyByteBuf buffer) {
        return KnowledgePresentationPayload.CODEC.decode(buffer);
    }
}
