/*
 * Tests loading knowledge from a data pack and assembling it. A reload listener fills an entry
 * catalogue and a category catalogue, then builds a presentation from them and the registered
 * modules. Each test starts from a temporary pack with two categories and two entries, reloaded
 * through a resource manager that names it test_pack. The tests check parsed values and their
 * order, and that a malformed file fails the reload with its path and pack while the previous data
 * stays. They also check that a failed assembly keeps the old presentation, and the assembler's
 * rules for modules, members and required modules.
 */
package com.obtelix.library.knowledge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtelix.library.module.ObtelixModule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KnowledgeLoadingTest {
    private static final String DIR = "data/tide/obtelix_knowledge/";
    private static final ObtelixModule CORE = new ObtelixModule(id("tide:core"), "Tidewater", "1.0");
    @TempDir Path pack;
    /**
     * The module supplier returns this list, so a reload sees whatever modules it holds at that
     * time.
     */
    private final List<ObtelixModule> modules = new ArrayList<>(List.of(CORE));
    private final KnowledgeCatalogue entries = new KnowledgeCatalogue();
    private final KnowledgeCategoryCatalogue categories = new KnowledgeCategoryCatalogue();
    private final KnowledgeContributionReloadListener listener =
            new KnowledgeContributionReloadListener(entries, categories, () -> modules);

    @BeforeEach
    void writePack() throws IOException {
        // Boats has order 2 and Lake order 1.0; the written 1.0 is accepted, unlike 3.5 in the
        // failure cases.
        write("categories/boats.json", "{\"module\":\"tide:core\",\"name\":\"Boats\",\"order\":2,\"entries\":[\"tide:rowboat\"]}");
        // A file in a subfolder gets a nested id, here tide:fish/lake, and its name is a
        // translation key with a fallback.
        write("categories/fish/lake.json", "{\"module\":\"tide:core\",\"name\":{\"translate\":\"cat.lake\",\"fallback\":\"Lake\"},"
                + "\"order\":1.0,\"entries\":[\"tide:pike\"]}");
        // The body mixes a plain line and a translation without fallback, and rowboat relates to
        // pike.
        write("entries/rowboat.json", "{\"module\":\"tide:core\",\"title\":\"Rowboat\",\"category\":\"tide:boats\","
                + "\"body\":[\"Rowed.\",{\"translate\":\"rowboat.more\"}],\"related\":[\"tide:pike\"]}");
        write("entries/pike.json", "{\"module\":\"tide:core\",\"title\":{\"translate\":\"pike.title\",\"fallback\":\"Pike\"},"
                + "\"category\":\"tide:fish/lake\",\"body\":[\"A fish.\"]}");
    }

    @Test
    void packFoldersLoadIntoTheCataloguesAndThePresentation() {
        reload();
        // Entries are listed pike before rowboat.
        assertEquals(List.of(id("tide:pike"), id("tide:rowboat")), entries.entries().stream().map(KnowledgeEntry::id).toList());
        KnowledgeEntry rowboat = entries.find(id("tide:rowboat")).orElseThrow();
        // A plain string becomes a literal text, and a translate object without fallback becomes a
        // translatable one with a null fallback.
        assertEquals(List.of(KnowledgeText.literal("Rowed."), KnowledgeText.translatable("rowboat.more", null)), rowboat.bodyText());
        assertEquals(List.of(id("tide:pike")), rowboat.relatedEntryIds());
        // Categories follow their order values: Lake at 1 before Boats at 2.
        assertEquals(List.of(id("tide:fish/lake"), id("tide:boats")), categories.categories().stream().map(KnowledgeCategory::id).toList());
        KnowledgePresentation presentation = listener.presentation();
        assertEquals(List.of("Lake", "Boats"), presentation.categories().stream().map(KnowledgePresentation.Category::displayName).toList());
        // The text keeps both the fallback and the key.
        assertEquals(new KnowledgeText("Lake", "cat.lake"), presentation.categories().get(0).displayNameText());
        assertEquals("Tidewater", presentation.modules().get(0).displayName());
    }

    @Test
    void aBadResourceFailsTheReloadNamingFileAndPackAndKeepsThePreviousData() throws IOException {
        reload();
        KnowledgePresentation before = listener.presentation();
        String entry = "{\"module\":\"tide:core\",\"title\":\"Pike\",\"category\":\"tide:fish/lake\",\"body\":[\"A fish.\"]";
        String category = "{\"module\":\"tide:core\",\"name\":\"Lake\",\"entries\":[\"tide:pike\"],\"order\":";
        // Each case breaks one file: an unquoted key, extra content after the object, an unknown
        // field, a null related list, or an entry related to itself. The rest give a blank body
        // line, a fractional order, an order one past the largest int, or an order written as a
        // string.
        String[][] bad = {
                {"entries/pike.json", "{module:\"tide:core\",\"title\":\"Pike\",\"category\":\"tide:fish/lake\",\"body\":[\"A fish.\"]}"},
                {"entries/pike.json", entry + "} {}"},
                {"entries/pike.json", entry + ",\"colour\":\"red\"}"},
                {"entries/pike.json", entry + ",\"related\":null}"},
                {"entries/pike.json", entry + ",\"related\":[\"tide:pike\"]}"},
                {"entries/pike.json", entry.replace("\"A fish.\"", "\" \"") + "}"},
                {"categories/fish/lake.json", category + "3.5}"},
                {"categories/fish/lake.json", category + "2147483648}"},
                {"categories/fish/lake.json", category + "\"1\"}"}};
        for (String[] resource : bad) {
            String file = resource[0];
            // The good content is kept and written back after each case, so every case starts from
            // a valid pack.
            String good = Files.readString(pack.resolve(DIR + file));
            write(file, resource[1]);
            // The listener throws IllegalStateException for every case.
            IllegalStateException error = assertThrows(IllegalStateException.class, this::reload, resource[1]);
            // For example tide:obtelix_knowledge/entries/pike.json; the message must also name the
            // pack.
            String path = "tide:obtelix_knowledge/" + file;
            assertTrue(error.getMessage().contains(path) && error.getMessage().contains("(pack test_pack)"), error.getMessage());
            // A failed reload leaves the presentation object and both two-item catalogues as they
            // were.
            assertSame(before, listener.presentation());
            assertEquals(2, entries.entries().size());
            assertEquals(2, categories.categories().size());
            write(file, good);
        }
        // A candidate refuses a second file for an entry it already holds, and the message names
        // both files in order.
        var candidate = new KnowledgeReloadListener.Candidate();
        candidate.add(id("tide:a.json"), entries.find(id("tide:pike")).orElseThrow());
        IllegalArgumentException duplicate = assertThrows(IllegalArgumentException.class,
                () -> candidate.add(id("tide:b.json"), entries.find(id("tide:pike")).orElseThrow()));
        assertTrue(duplicate.getMessage().contains("tide:a.json and tide:b.json"));
    }

    @Test
    void aFailedAssemblyKeepsThePreviousPresentation() throws IOException {
        reload();
        KnowledgePresentation before = listener.presentation();
        // The stray entry is listed by no category.
        write("entries/stray.json", "{\"module\":\"tide:core\",\"title\":\"Stray\",\"category\":\"tide:boats\",\"body\":[\"x\"]}");
        // Parsing succeeds, so nothing is thrown. The catalogue gains the entry while assembly
        // fails and the old presentation stays.
        reload();
        assertSame(before, listener.presentation());
        assertEquals(3, entries.entries().size());
    }

    @Test
    void assemblyRules() {
        // Rowboat needs no module; raft and pike require wood:core.
        KnowledgeEntry rowboat = entry("tide:rowboat", "tide:boats", List.of());
        KnowledgeEntry raft = entry("tide:raft", "tide:boats", List.of(id("wood:core")));
        KnowledgeEntry pike = entry("tide:pike", "tide:fish", List.of(id("wood:core")));
        List<KnowledgeEntry> all = List.of(rowboat, raft, pike);
        KnowledgeCategory boats = category("tide:boats", "tide:core", 5, "tide:rowboat", "tide:raft");
        KnowledgeCategory fish = category("tide:fish", "tide:core", 5, "tide:pike");
        // No modules are registered.
        assertAssemblyFails("unregistered module", List.of(boats, fish), all, List.of());
        // A category names an entry that does not exist.
        assertAssemblyFails("missing member", List.of(boats, fish, category("tide:c", "tide:core", 1, "tide:gone")), all, List.of(CORE));
        // Pike, whose own category is tide:fish, is listed under boats.
        assertAssemblyFails("belongs to", List.of(category("tide:boats", "tide:core", 1, "tide:rowboat", "tide:raft", "tide:pike")),
                all, List.of(CORE));
        // Pike is listed by two categories.
        assertAssemblyFails("multiple categories", List.of(boats, fish, category("tide:c", "tide:core", 9, "tide:pike")), all, List.of(CORE));
        // Pike is listed by none, and the message gives the id.
        assertAssemblyFails("Uncategorized entries: [tide:pike]", List.of(boats), all, List.of(CORE));

        // Without wood:core, raft and pike are dropped, and Fish, left empty, is not shown.
        KnowledgePresentation hidden = KnowledgePresentationAssembler.assemble(List.of(CORE), List.of(fish, boats), all);
        assertEquals(1, hidden.categories().size());
        assertEquals(List.of(rowboat), hidden.categories().get(0).entries());

        ObtelixModule wood = new ObtelixModule(id("wood:core"), "Wood", "1");
        // With equal order 5, Boats comes before Fish though Fish was passed first; tide:core
        // likewise comes before wood:core.
        KnowledgePresentation shown = KnowledgePresentationAssembler.assemble(List.of(wood, CORE), List.of(fish, boats), all);
        assertEquals(List.of(id("tide:boats"), id("tide:fish")), shown.categories().stream().map(KnowledgePresentation.Category::id).toList());
        assertEquals(List.of(rowboat, raft), shown.categories().get(0).entries());
        assertEquals(List.of(id("tide:core"), id("wood:core")), shown.modules().stream().map(KnowledgePresentation.Module::id).toList());
    }

    private void assertAssemblyFails(String message, List<KnowledgeCategory> categories, List<KnowledgeEntry> entries,
            List<ObtelixModule> modules) {
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> KnowledgePresentationAssembler.assemble(modules, categories, entries));
        assertTrue(error.getMessage().contains(message), error.getMessage());
    }

    private static KnowledgeEntry entry(String id, String category, List<Identifier> requires) {
        // The title is the id text, the body one line, and the last list the modules the entry
        // requires.
        return new KnowledgeEntry(id(id), id("tide:core"), id, id(category), List.of("Text"), List.of(), requires);
    }

    private static KnowledgeCategory category(String id, String module, int order, String... members) {
        // The display name is the id text.
        return new KnowledgeCategory(id(id), id(module), id, order, List.of(members).stream().map(Identifier::parse).toList());
    }

    private void reload() {
        // One pack, named test_pack, rooted at the temporary folder.
        listener.reload(new ResourceManager(Map.of("test_pack", pack)));
    }

    private void write(String file, String json) throws IOException {
        Path path = pack.resolve(DIR + file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, json);
    }

    private static Identifier id(String text) {
        return Identifier.parse(text);
    }
}
