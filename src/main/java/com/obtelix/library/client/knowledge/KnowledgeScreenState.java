/*
 * Tracks what a knowledge screen shows over one snapshot: the search query and its results, the
 * open category, the selected entry, a capped back-history of related-entry jumps, and scroll
 * offsets with their limits for the search results, category list, entry list and detail pane.
 * Layout code must call configureList and configureDetail with the visible sizes, because every
 * limit stays zero until then and the scroll methods clamp against those limits. back unwinds in
 * this order: related-entry history, then the list the entry was opened from, then the category,
 * then the query.
 */
package com.obtelix.library.client.knowledge;

import com.obtelix.library.knowledge.KnowledgeEntry;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;

final class KnowledgeScreenState {
    private final KnowledgeScreenSnapshot snapshot; private final KnowledgeSearchIndex searchIndex;
    /**
     * searchOrigin is set only when an entry is opened from search results, so back returns to the
     * results instead of the category list.
     */
    private String query=""; private List<KnowledgeSearchIndex.Result> results=List.of(); private int searchOffset,searchLimit; private boolean searchOrigin;
    String query(){return query;} boolean searching(){return !KnowledgeSearchIndex.normalize(query).isEmpty();} List<KnowledgeSearchIndex.Result> results(){return results;} int searchOffset(){return searchOffset;} int searchLimit(){return searchLimit;}
    /**
     * query rebuilds the results and resets the offset to 0, but searchLimit keeps its old value
     * until the next configureList; the delta is widened to long so offset plus delta cannot
     * overflow before clamping.
     */
    void scrollSearch(int delta){searchOffset=clamp((long)searchOffset+delta,searchLimit);} void query(String value){query=value;results=searchIndex.search(value);searchOffset=0;}
    /**
     * Ids that are not among the current results are ignored, and orElseThrow throws if the
     * snapshot has no category for a listed entry. searchOrigin must be set last, because
     * selectCategory clears it.
     */
    void selectResult(Identifier id){if(results.stream().noneMatch(result->result.entry().id().equals(id)))return;Identifier category=snapshot.categoryForEntry(id).orElseThrow().id();selectCategory(category);select(id);searchOrigin=true;}

    private record DetailFrame(Identifier id, int offset) {}
    /**
     * Newest frame is last; each frame holds an entry and its detail scroll offset, and the oldest
     * is dropped once the deque grows past HISTORY_LIMIT.
     */
    private final ArrayDeque<DetailFrame> history=new ArrayDeque<>();
    private static final int HISTORY_LIMIT=64;
    /**
     * originCategory and originListOffset record where select was called from, and returnToOrigin
     * reads them back.
     */
    private Identifier originCategory;
    private int originListOffset;
    private Identifier category;
    private Identifier selected;
    private int categoryOffset;
    private int categoryLimit;
    private int listOffset;
    private int detailOffset;
    private int listLimit;
    private int detailLimit;

    KnowledgeScreenState(KnowledgeScreenSnapshot snapshot) {
        this.snapshot=snapshot;
        searchIndex=new KnowledgeSearchIndex(snapshot);
    }
    Optional<KnowledgeCategorySnapshot> category() { return snapshot.findCategory(category); }
    Optional<KnowledgeEntry> selected() {
        // Yields an entry only when it belongs to the open category, so a stale selected id reads
        // as empty.
        return snapshot.find(selected).filter(entry->category().map(KnowledgeCategorySnapshot::id).map(id->id.equals(entry.categoryId())).orElse(false));
    }
    List<KnowledgeEntry> related() { return snapshot.related(selected); }
    int historySize() { return history.size(); }
    /**
     * Only an entry listed as related to the shown entry is followed; the open category switches
     * to the target's category. Example: the 65th push makes size 65, which is over 64, so the
     * oldest frame is removed and the size stays 64.
     */
    void followRelated(Identifier id) {if(selected().isEmpty()||related().stream().noneMatch(entry->entry.id().equals(id)))return; Optional<KnowledgeCategorySnapshot> target=snapshot.categoryForEntry(id); if(target.isEmpty())return; history.addLast(new DetailFrame(selected,detailOffset)); if(history.size()>HISTORY_LIMIT)history.removeFirst(); category=target.get().id(); selected=id; detailOffset=0;}
    /**
     * A null or unknown id leaves category null, which is the top-level view; every entry-level
     * state is reset.
     */
    void selectCategory(Identifier id) { history.clear(); searchOrigin=false; originCategory=null; category=snapshot.findCategory(id).map(KnowledgeCategorySnapshot::id).orElse(null); selected=null; listOffset=0; listLimit=0; detailOffset=0; }
    /**
     * selected becomes null when the entry is missing or belongs to a category other than the open
     * one.
     */
    void select(Identifier id) {history.clear(); originCategory=category; originListOffset=listOffset;  selected=snapshot.find(id).filter(entry->category().map(KnowledgeCategorySnapshot::id).map(categoryId->categoryId.equals(entry.categoryId())).orElse(false)).map(KnowledgeEntry::id).orElse(null); detailOffset=0; }
    /**
     * Pops frames until it finds an entry that still has a category in the snapshot, discarding
     * stale frames along the way; it returns false once the history is exhausted.
     */
    private boolean restorePriorDetail(){while(!history.isEmpty()){var frame=history.removeLast();var restoredCategory=snapshot.categoryForEntry(frame.id());if(restoredCategory.isPresent()){category=restoredCategory.get().id();selected=frame.id();detailOffset=frame.offset();return true;}}return false;}
    /**
     * When the entry came from search, category is cleared so the results show again. Otherwise
     * the origin category is reopened if it still exists, and its list offset is restored only in
     * that case.
     */
    private void returnToOrigin(){selected=null;category=searchOrigin?null:snapshot.findCategory(originCategory).map(KnowledgeCategorySnapshot::id).orElse(null);searchOrigin=false;listOffset=category==null?0:originListOffset;detailOffset=0;originCategory=null;}
    /**
     * Returns false only when there is no entry, no history, no category and no query, so the
     * caller can handle that back action itself.
     */
    boolean back(){if(selected==null&&history.isEmpty()){if(category!=null){selectCategory(null);return true;}if(searching()){query("");return true;}return false;}if(!restorePriorDetail())returnToOrigin();return true;}
    /**
     * First repairs a selection that no longer resolves, through history or the origin, then drops
     * a vanished category. Search and category limits are recomputed only in the top-level view.
     * rows is treated as at least 1: 10 results with 4 rows gives searchLimit 6, and with 0 rows
     * it gives 9.
     */
    void configureList(int rows){if(selected!=null&&selected().isEmpty()&&!restorePriorDetail())returnToOrigin();if(category!=null&&category().isEmpty())selectCategory(null);if(category==null&&selected==null){searchLimit=Math.max(0,results.size()-Math.max(1,rows));searchOffset=clamp(searchOffset,searchLimit);categoryLimit=Math.max(0,snapshot.categories().size()-Math.max(1,rows));categoryOffset=clamp(categoryOffset,categoryLimit);}listLimit=Math.max(0,category().map(category->category.entries().size()).orElse(0)-Math.max(1,rows));listOffset=clamp(listOffset,listLimit);}
    /**
     * A negative viewport counts as 0. Example: content 300 and viewport 120 give detailLimit 180.
     */
    void configureDetail(int contentHeight,int viewportHeight){detailLimit=Math.max(0,contentHeight-Math.max(0,viewportHeight));detailOffset=clamp(detailOffset,detailLimit);}
    void scrollCategories(int delta){categoryOffset=clamp((long)categoryOffset+delta,categoryLimit);}
    int categoryOffset(){return categoryOffset;}
    int categoryLimit(){return categoryLimit;}
    void scrollList(int delta){listOffset=clamp((long)listOffset+delta,listLimit);}
    void scrollDetail(int delta){detailOffset=clamp((long)detailOffset+delta,detailLimit);}    int listOffset(){return listOffset;}
    int detailOffset(){return detailOffset;}
    int listLimit(){return listLimit;}
    int detailLimit(){return detailLimit;}
    /**
     * Clamps to the range 0 to limit, with limit never below 0 because every limit is computed
     * with Math.max(0, …).
     */
    private static int clamp(long value,int limit){return (int)Math.max(0L,Math.min(value,limit));}
}
