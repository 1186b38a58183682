/*
 * Holds the current revisioned presentation snapshot on the server and pushes it to clients.
 * register wires server start and successful data pack reloads to update. update asks the
 * contribution listener for a presentation and publishes it under the next revision if it is a new
 * object that fits the size limit. It then sends the snapshot to each connected player who can
 * receive it. Joining players get the current snapshot, and server stop resets the state to the
 * empty revision 0.
 */
package com.obtelix.library.knowledge;

import com.obtelix.library.ObtelixCommons;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

final class KnowledgeTransport {
  /**
   * Starts as the empty revision-0 snapshot, so a joining player has something to receive even
   * before the first publish.
   */
  private KnowledgePresentationPayload current =
      new KnowledgePresentationPayload(0L, KnowledgePresentationPayload.empty());
  private KnowledgePresentation lastCandidate;

  boolean publish(KnowledgePresentation candidate) {
    // Compares by identity, so handing back the same instance does nothing, while an equal but new
    // instance still gets a new revision.
    if (candidate == lastCandidate) return false;
    // Transport revisions advance only after the encoded snapshot fits the size limit.
    KnowledgePresentationPayload next =
        new KnowledgePresentationPayload(current.revision() + 1L, candidate);
    KnowledgePresentationPayload.validateSize(next);
    current = next;
    lastCandidate = candidate;
    return true;
  }

  KnowledgePresentationPayload current() { return current; }

  static void register(KnowledgeContributionReloadListener contributions) {
    PayloadTypeRegistry.clientboundPlay().register(
        KnowledgePresentationPayload.TYPE, KnowledgePresentationPayload.CODEC);
    KnowledgeTransport transport = new KnowledgeTransport();
    ServerLifecycleEvents.SERVER_STARTED.register(
        server -> transport.update(server, contributions));
    ServerLifecycleEvents.END_DATA_PACK_RELOAD.register(
        (server, resources, success) -> {
          if (success) transport.update(server, contributions);
        });
    ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
      // Resetting here means the next server start publishes revision 1 again instead of
      // continuing the old count.
      transport.current = new KnowledgePresentationPayload(0L, KnowledgePresentationPayload.empty());
      transport.lastCandidate = null;
    });
    ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
      // Skipped for clients that have not registered the payload type.
      if (ServerPlayNetworking.canSend(handler.player, KnowledgePresentationPayload.TYPE))
        sender.sendPacket(transport.current);
    });
  }

  private void update(
      MinecraftServer server, KnowledgeContributionReloadListener contributions) {
    final boolean publishedChanged;
    try {
      publishedChanged = publish(contributions.presentation());
    } catch (RuntimeException exception) {
      ObtelixCommons.LOGGER.error("Knowledge transport retains previous snapshot: {}",
          exception.getMessage());
      return;
    }
    if (!publishedChanged) return;
    for (ServerPlayer player : server.getPlayerList().getPlayers()) {
      if (ServerPlayNetworking.canSend(player, KnowledgePresentationPayload.TYPE)) {
        // A send failure for one player is logged, and the loop continues with the remaining
        // players.
        try {
          ServerPlayNetworking.send(player, current);
        } catch (RuntimeException exception) {
          ObtelixCommons.LOGGER.error(
              "Could not send published knowledge presentation to {}: {}",
              player.getUUID(), exception.getMessage());
        }
      }
    }
  }
}
