/*
 * Runs the knowledge flow end to end against a data pack in a temporary folder. Pack files are
 * written and the module is registered, then the initializers run, the server starts and the
 * client connects. After each reload the static client state is checked for its revision and entry
 * titles. The key, the pause-menu button and disconnect are then exercised before a restarted
 * server is joined again.
 */
package com.obtelix.library.client.knowledge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtelix.library.ObtelixCommons;
import com.obtelix.library.client.ObtelixCommonsClient;
import com.obtelix.library.knowledge.KnowledgeInitialization;
import com.obtelix.library.module.ModuleRegistry;
import com.obtelix.library.module.ObtelixModule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod loaded as the game loads it: both main and both client initializers, one server, one player. */
class KnowledgeFlowTest {
    /**
     * write resolves its paths beside this folder, so both entries/ and categories/ files land
     * under data/tide/obtelix_knowledge.
     */
    private static final String ENTRIES = "data/tide/obtelix_knowledge/entries/";
    /**
     * A category listing only the rowboat; it is written again before the restart so the pack
     * matches the one remaining entry file.
     */
    private static final String ONE_BOAT = "{\"module\":\"tide:core\",\"name\":\"Boats\",\"order\":1,\"entries\":[\"tide:rowboat\"]}";
    private final Minecraft client = Minecraft.getInstance();
    @TempDir Path pack;

    @Test
    void knowledgeReachesThePlayerAndOpensFromTheKeyAndThePauseMenu() throws IOException {
        write("categories/boats.json", ONE_BOAT);
        write("entries/rowboat.json", "{\"module\":\"tide:core\",\"title\":\"Rowboat\",\"category\":\"tide:boats\",\"body\":[\"Rowed.\"]}");
        // The module must be registered, since assembly rejects categories of an unregistered
        // module.
        ModuleRegistry.getInstance().register(new ObtelixModule(Identifier.parse("tide:core"), "Tidewater", "1.0"));
        new ObtelixCommons().onInitialize();
        new KnowledgeInitialization().onInitialize();
        new ObtelixCommonsClient().onInitializeClient();
        new KnowledgeClientNetworking().onInitializeClient();
        MinecraftServer server = new MinecraftServer(List.of(pack));
        server.start();
        client.connect(server);
        // The first presentation a joined player receives has revision 1.
        assertEquals(1L, KnowledgeClientNetworking.STATE.revision());
        assertEquals(List.of("Rowboat"), titles());

        // The new entry and the category listing it are both written before the reload. The titles
        // follow the order of the category's entries list.
        write("entries/raft.json", "{\"module\":\"tide:core\",\"title\":\"Raft\",\"category\":\"tide:boats\",\"body\":[\"Logs.\"]}");
        write("categories/boats.json", "{\"module\":\"tide:core\",\"name\":\"Boats\",\"order\":1,\"entries\":[\"tide:rowboat\",\"tide:raft\"]}");
        assertTrue(server.reloadResources());
        assertEquals(2L, KnowledgeClientNetworking.STATE.revision());
        assertEquals(List.of("Rowboat", "Raft"), titles());
        // An entry that no category lists still loads, so the reload reports success. Assembly
        // fails, though, and no new revision reaches the client.
        write("entries/stray.json", "{\"module\":\"tide:core\",\"title\":\"Stray\",\"category\":\"tide:boats\",\"body\":[\"x\"]}");
        assertTrue(server.reloadResources());
        assertEquals(2L, KnowledgeClientNetworking.STATE.revision(), "a failed assembly is not sent");
        // An empty body makes the resource itself invalid, so the reload reports failure.
        write("entries/raft.json", "{\"module\":\"tide:core\",\"title\":\"Raft\",\"category\":\"tide:boats\",\"body\":[]}");
        assertFalse(server.reloadResources());
        assertEquals(2L, KnowledgeClientNetworking.STATE.revision());

        // Each press clicks every key mapping and runs one client tick.
        pressKey();
        KnowledgeScreen screen = assertInstanceOf(KnowledgeScreen.class, client.gui.screen());
        pressKey();
        assertEquals(screen, client.gui.screen(), "the key does not open the screen on top of itself");

        client.gui.setScreen(new PauseScreen(true));
        List<AbstractWidget> widgets = client.gui.screen().children();
        // Commons sits at index 1, just before the disconnect button, which ends up 24 pixels
        // lower.
        AbstractWidget commons = widgets.get(1);
        AbstractWidget disconnect = widgets.get(2);
        assertEquals("Commons", commons.getMessage().getString());
        assertEquals("Save and Quit to Title", disconnect.getMessage().getString());
        assertEquals(commons.getY() + 24, disconnect.getY());
        assertTrue(commons.mouseClicked(new net.minecraft.client.input.MouseButtonEvent(commons.getX() + 1, commons.getY() + 1), false));
        assertInstanceOf(KnowledgeScreen.class, client.gui.screen());
        // Closing the knowledge screen returns to the pause screen it came from. That screen still
        // has three widgets, so Commons was not added again.
        client.gui.screen().onClose();
        assertInstanceOf(PauseScreen.class, client.gui.screen());
        assertEquals(3, client.gui.screen().children().size());

        // Disconnect resets the client state to revision -1 with no categories, and the key then
        // opens no screen.
        client.disconnect();
        assertEquals(-1L, KnowledgeClientNetworking.STATE.revision());
        assertTrue(KnowledgeClientNetworking.STATE.snapshot().categories().isEmpty());
        pressKey();
        assertNull(client.gui.screen());
        server.stop();
        // raft and stray are removed and the category restored, so the restarted server's load
        // succeeds with one entry.
        Files.delete(pack.resolve(ENTRIES + "raft.json"));
        Files.delete(pack.resolve(ENTRIES + "stray.json"));
        write("categories/boats.json", ONE_BOAT);
        server.start();
        client.connect(server);
        assertEquals(1L, KnowledgeClientNetworking.STATE.revision(), "a new server starts again at revision 1");
        client.disconnect();
    }

    /**
     * Clicks all registered mappings, not only the Commons one.
     */
    private void pressKey() {
        KeyMappingHelper.mappings().forEach(mapping -> mapping.click());
        ClientTickEvents.END_CLIENT_TICK.fire(listener -> listener.onEndTick(client));
    }

    /**
     * Titles of the first category's entries; throws when there is no category.
     */
    private static List<String> titles() {
        return KnowledgeClientNetworking.STATE.snapshot().categories().get(0).entries().stream().map(entry -> entry.title()).toList();
    }

    private void write(String file, String json) throws IOException {
        // For example categories/boats.json becomes
        // data/tide/obtelix_knowledge/categories/boats.json; existing files are overwritten.
        Path path = pack.resolve(ENTRIES).resolveSibling(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, json);
    }
}
