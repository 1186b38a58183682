/*
 * Flattens every entry of every category once into lowercase, whitespace-collapsed title,
 * category, module and body text, then answers a query by keeping the documents in which each
 * query word appears somewhere as a substring, ordered by rank. Stream.sorted is stable, so
 * results of equal rank keep the snapshot's category and entry order.
 */
package com.obtelix.library.client.knowledge;

import com.obtelix.library.knowledge.KnowledgeEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

final class KnowledgeSearchIndex {
    /**
     * label formats title and module through a translation key with a fallback pattern; context
     * joins module, category name and entry id.
     */
    record Result(KnowledgeEntry entry,KnowledgeCategorySnapshot category,String moduleName){String label(){return Component.translatableWithFallback("ui.obtelix_library.category_label","%s — %s",entry.title(),moduleName).getString();}String context(){return moduleName+"; "+category.displayName()+"; "+entry.id();}}
    // Lower rank sorts first: exact title, title prefix, then all terms in title, category or module.
    private record Document(Result result,String title,String category,String module,String body){boolean contains(String term){return title.contains(term)||category.contains(term)||module.contains(term)||body.contains(term);}int rank(String query,List<String>terms){return title.equals(query)?0:title.startsWith(query)?1:terms.stream().allMatch(title::contains)?2:terms.stream().allMatch(category::contains)?3:terms.stream().allMatch(module::contains)?4:5;}}
    private final List<Document> documents;
    /**
     * An entry listed under two categories becomes two documents; its body lines are joined with
     * single spaces before normalizing.
     */
    KnowledgeSearchIndex(KnowledgeScreenSnapshot snapshot){var docs=new ArrayList<Document>();for(var category:snapshot.categories())for(var entry:category.entries()){var result=new Result(entry,category,snapshot.moduleName(entry.moduleId()));docs.add(new Document(result,normalize(entry.title()),normalize(category.displayName()),normalize(result.moduleName()),normalize(String.join(" ",entry.body()))));}documents=List.copyOf(docs);}
    /**
     * (?U) makes \s match Unicode whitespace as well. Example: "  Iron\tOre " becomes "iron ore".
     */
    static String normalize(String text){return text.toLowerCase(Locale.ROOT).replaceAll("(?U)\\s+"," ").strip();}
    /**
     * A blank query returns an empty list. Splitting on a single space is enough because normalize
     * has already collapsed the whitespace. Example for "iron ore": the title "iron ore" ranks 0,
     * "iron ore block" ranks 1 and "ore of iron" ranks 2; matching is by substring, so "ore" also
     * matches "core".
     */
    List<Result> search(String raw){var q=normalize(raw);if(q.isEmpty())return List.of();var terms=List.of(q.split(" "));return documents.stream().filter(d->terms.stream().allMatch(d::contains)).sorted(Comparator.comparingInt(d->d.rank(q,terms))).map(Document::result).toList();}
}
