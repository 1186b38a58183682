/*
 * Opens the knowledge screen from a keybinding or from the pause menu. register adds an unbound
 * key in the mod's own category, drains its clicks on every client tick and installs the
 * pause-menu button. open reads the client's world, player and current screen and hands them to
 * request, which decides whether to open. When it does, the current screen becomes the parent and
 * is paired with a fresh snapshot from the shared client state.
 */
package com.obtelix.library.client.knowledge;

import com.mojang.blaze3d.platform.InputConstants;
import com.obtelix.library.ObtelixCommons;

import java.util.Optional;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;

final class KnowledgeAccess {
    static void register() {
        KeyMapping.Category category = KeyMapping.Category.register(Identifier.parse(ObtelixCommons.MOD_ID + ":commons"));
        KeyMapping binding = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.obtelix_library.open", InputConstants.Type.KEYBOARD, InputConstants.UNKNOWN.getValue(), category));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (binding.consumeClick()) open(client);
        });
        KnowledgePauseAccess.register();
    }

    static void open(Minecraft client) {
        // The screen being replaced is passed on as the new screen's parent.
        Screen parent = client.gui.screen();
        request(client.level != null, client.player != null, parent instanceof KnowledgeScreen,
                parent, KnowledgeClientNetworking.STATE)
                .ifPresent(opening -> client.gui.setScreen(new KnowledgeScreen(opening.parent(), opening.snapshot())));
    }

    /**
     * Takes plain flags instead of the client, so the decision does not depend on a live game.
     * Returns empty when there is no world or player, or when the knowledge screen is already
     * showing.
     */
    static Optional<Opening> request(boolean hasWorld, boolean hasPlayer, boolean alreadyOpen,
            Screen parent, KnowledgeClientState state) {
        if (!hasWorld || !hasPlayer || alreadyOpen) return Optional.empty();
        return Optional.of(new Opening(parent, state.snapshot()));
    }

    record Opening(Screen parent, KnowledgeScreenSnapshot snapshot) {}
}
