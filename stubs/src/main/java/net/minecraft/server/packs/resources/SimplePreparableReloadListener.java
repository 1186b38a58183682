// Stand-in for Minecraft's SimplePreparableReloadListener: prepare, then apply with what prepare made.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> {
    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);

    /** HOST: runs prepare then apply; an exception from prepare leaves apply unrun. */
    public final void reload(ResourceManager manager) {
        apply(prepare(manager, ProfilerFiller.EMPTY), manager, ProfilerFiller.EMPTY);
    }
}
