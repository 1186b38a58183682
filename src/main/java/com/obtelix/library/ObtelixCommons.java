/*
 * Common entry point that exposes the shared mod ID and logger, and on startup logs how many
 * consumer modules the module registry holds.
 */
package com.obtelix.library;

import com.obtelix.library.module.ModuleRegistry;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ObtelixCommons implements ModInitializer {
	public static final String MOD_ID = "obtelix_library";
	/**
	 * Shared logger named by the mod ID; the client initializer writes to it as well.
	 */
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("Commons initialized ({} registered consumer modules)", ModuleRegistry.getInstance().modules().size());
	}
}
