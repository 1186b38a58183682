/*
 * Joins narration lines with spaces and caps the result at 2000 code points, cutting by code point
 * so surrogate pairs stay whole.
 */
package com.obtelix.library.client.knowledge;

import java.util.List;

final class KnowledgeNarration {
    static String bounded(List<String> lines) {
        String text = String.join(" ", lines);
        int count = text.codePointCount(0, text.length());
        return count <= 2000 ? text : text.substring(0, text.offsetByCodePoints(0, 2000));
    }
}
