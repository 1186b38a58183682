/*
 * Turns a KnowledgeText into display text, using its fallback when it has no translation key or
 * when the translation resolves to blank.
 */
package com.obtelix.library.client.knowledge;

import com.obtelix.library.knowledge.KnowledgeText;

import net.minecraft.network.chat.Component;

final class KnowledgeLocalization {
    static String resolve(KnowledgeText text) {
        if (text.translationKey() == null) return text.fallback();
        String resolved = Component.translatableWithFallback(text.translationKey(), text.fallback()).getString();
        return resolved.isBlank() ? text.fallback() : resolved;
    }
}
