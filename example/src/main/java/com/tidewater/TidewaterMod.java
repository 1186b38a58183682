package com.tidewater;

import com.obtelix.library.module.ModuleRegistry;
import com.obtelix.library.module.ObtelixModule;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

/** A consumer mod: it registers its module; its knowledge comes from its data pack. */
public final class TidewaterMod implements ModInitializer {
    @Override
    public void onInitialize() {
        ModuleRegistry.getInstance().register(
                new ObtelixModule(Identifier.fromNamespaceAndPath("tidewater", "core"), "Tidewater", "1.0.0"));
    }
}
