/*
 * Vertical positions for a run of related rows that begins at a content offset, with rows 36
 * pixels apart. With start 100, row 2 sits at 172 and three rows end at 208.
 */
package com.obtelix.library.client.knowledge;

final class KnowledgeRelatedLayout {
    private final int start, count;

    KnowledgeRelatedLayout(int start, int count) {
        this.start = start;
        this.count = count;
    }

    int rowY(int index) {
        return start + index * KnowledgeLayout.ROW_STEP;
    }

    int contentHeight() {
        return start + count * KnowledgeLayout.ROW_STEP;
    }

    static boolean fullyVisible(int rowY, int offset, int viewport) {
        // The row is measured against the scrolled window and must fit there completely.
        int y = rowY - offset;
        return y >= 0 && y + KnowledgeLayout.ROW_HEIGHT <= viewport;
    }
}
