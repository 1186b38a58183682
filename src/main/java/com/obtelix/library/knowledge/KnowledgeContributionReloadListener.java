/*
 * Runs the entry and category prepare steps as one reload, entries first because constructor
 * arguments are evaluated left to right, so a failure in either aborts before anything is
 * published. apply publishes both catalogues and then assembles a presentation from the current
 * modules. If assembly throws IllegalArgumentException, the catalogues keep the new data while the
 * previous presentation stays in place.
 */
package com.obtelix.library.knowledge;

import com.obtelix.library.ObtelixCommons;
import com.obtelix.library.module.ObtelixModule;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

final class KnowledgeContributionReloadListener extends SimplePreparableReloadListener<KnowledgeContributionReloadListener.Candidate> {
    record Candidate(Map<Identifier,KnowledgeEntry>entries,Map<Identifier,KnowledgeCategory>categories){}
    private final KnowledgeCatalogue entries; private final KnowledgeCategoryCatalogue categories; private final Supplier<List<ObtelixModule>>modules;
    /**
     * Starts empty and is replaced only by a successful assembly; volatile gives readers on other
     * threads the latest reference.
     */
    private volatile KnowledgePresentation presentation=new KnowledgePresentation(List.of(),List.of());
    KnowledgeContributionReloadListener(KnowledgeCatalogue entries,KnowledgeCategoryCatalogue categories,Supplier<List<ObtelixModule>>modules){this.entries=entries;this.categories=categories;this.modules=modules;}
    KnowledgePresentation presentation(){return presentation;}
    /**
     * Fresh listener instances are created only to reuse their prepare logic; their apply methods
     * never run here.
     */
    @Override protected Candidate prepare(ResourceManager manager,ProfilerFiller profiler){return new Candidate(new KnowledgeReloadListener(entries).prepare(manager,profiler),new KnowledgeCategoryReloadListener(categories).prepare(manager,profiler));}
    /**
     * modules.get() is read at apply time, and the loaded maps' values are copied into lists
     * before assembly.
     */
    @Override protected void apply(Candidate loaded,ResourceManager manager,ProfilerFiller profiler){entries.publish(loaded.entries());categories.publish(loaded.categories());ObtelixCommons.LOGGER.info("Loaded {} Obtelix knowledge entries and {} categories",loaded.entries().size(),loaded.categories().size());try{var next=KnowledgePresentationAssembler.assemble(modules.get(),List.copyOf(loaded.categories().values()),List.copyOf(loaded.entries().values()));presentation=next;ObtelixCommons.LOGGER.info("Assembled Obtelix presentation: {} categories",next.categories().size());}catch(IllegalArgumentException error){ObtelixCommons.LOGGER.error("Obtelix presentation assembly failed; retaining previous presentation: {}",error.getMessage());}}
}
