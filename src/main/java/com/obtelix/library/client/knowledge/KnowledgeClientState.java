/*
 * Holds the latest knowledge presentation received from the server, together with a screen
 * snapshot built from it and the language that snapshot was built in. All of this sits in one
 * immutable Value behind a volatile field, so a reader always sees a revision, presentation and
 * snapshot that belong together.
 */
package com.obtelix.library.client.knowledge;

import com.obtelix.library.knowledge.KnowledgePresentation;
import com.obtelix.library.knowledge.KnowledgePresentationPayload;

import net.minecraft.locale.Language;

final class KnowledgeClientState {
    /**
     * Starts at revision -1, so the first payload with any revision of 0 or more is accepted.
     */
    private volatile Value current = empty();

    private static Value empty() {
        return new Value(-1L, KnowledgePresentationPayload.empty(),
                KnowledgeScreenSnapshot.from(KnowledgePresentationPayload.empty()), Language.getInstance());
    }

    KnowledgeScreenSnapshot snapshot() {
        Value value = current;
        Language language = Language.getInstance();
        // Rebuild the snapshot when the client language changed since it was built.
        if (value.language() != language) {
            // The language is compared by identity.
            value = new Value(value.revision(), value.presentation(),
                    KnowledgeScreenSnapshot.from(value.presentation()), language);
            // The rebuilt snapshot is stored, so later calls in the same language skip the
            // rebuild.
            current = value;
        }
        return value.snapshot();
    }

    KnowledgePresentation presentation() {
        return current.presentation();
    }

    long revision() {
        return current.revision();
    }

    void receive(KnowledgePresentationPayload payload) {
        // Drops stale or repeated payloads: with a current revision of 5, a payload at 4 or 5 is
        // ignored and one at 6 replaces it.
        if (payload.revision() <= current.revision()) return;
        KnowledgeScreenSnapshot snapshot = KnowledgeScreenSnapshot.from(payload.presentation());
        current = new Value(payload.revision(), payload.presentation(), snapshot, Language.getInstance());
    }

    void clear() {
        // Goes back to revision -1, so payloads from the next server are accepted from scratch.
        current = empty();
    }

    private record Value(long revision, KnowledgePresentation presentation,
            KnowledgeScreenSnapshot snapshot, Language language) {}
}
