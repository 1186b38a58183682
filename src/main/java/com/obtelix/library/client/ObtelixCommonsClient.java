/*
 * Client entry point that only logs one line through the shared commons logger when client
 * initialization runs.
 */
package com.obtelix.library.client;

import com.obtelix.library.ObtelixCommons;

import net.fabricmc.api.ClientModInitializer;

public final class ObtelixCommonsClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		ObtelixCommons.LOGGER.info("Commons client initialized");
	}
}
