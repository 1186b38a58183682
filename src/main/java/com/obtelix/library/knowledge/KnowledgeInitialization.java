/*
 * Fabric entry point that builds one reload listener over the shared knowledge catalogue, category
 * catalogue and module registry, then hands that single instance to both registrations.
 */
package com.obtelix.library.knowledge;

import com.obtelix.library.module.ModuleRegistry;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

/** Registers the knowledge reload listener with the transport and as a server data reload listener. */
public final class KnowledgeInitialization implements ModInitializer {

	@Override
	public void onInitialize() {
		// The method reference binds the registry instance now but calls modules() each time it is
		// invoked, so later registrations are seen.
		KnowledgeContributionReloadListener reload = new KnowledgeContributionReloadListener(
				KnowledgeCatalogue.getInstance(), KnowledgeCategoryCatalogue.getInstance(),
				ModuleRegistry.getInstance()::modules);
		KnowledgeTransport.register(reload);
		// The same listener object is registered under the ID obtelix_library:knowledge.
		ResourceLoader.get(PackType.SERVER_DATA).registerReloadListener(
				Identifier.fromNamespaceAndPath("obtelix_library", "knowledge"), reload);
	}
}
