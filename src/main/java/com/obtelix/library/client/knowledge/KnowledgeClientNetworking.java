/*
 * Client initializer that wires up the knowledge feature. It registers the key and pause-menu
 * access, feeds each received presentation payload into the shared STATE, and resets that state on
 * disconnect so the next server starts from empty.
 */
package com.obtelix.library.client.knowledge;

import com.obtelix.library.knowledge.KnowledgePresentationPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class KnowledgeClientNetworking implements ClientModInitializer {
    /**
     * Single state shared with KnowledgeAccess, which reads screen snapshots from it.
     */
    static final KnowledgeClientState STATE = new KnowledgeClientState();

    @Override
    public void onInitializeClient() {
        KnowledgeAccess.register();
        ClientPlayNetworking.registerGlobalReceiver(KnowledgePresentationPayload.TYPE,
                (payload, context) -> STATE.receive(payload));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> STATE.clear());
    }
}
