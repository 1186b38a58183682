/*
 * Tests the client side of the knowledge screen against one fixed snapshot. It covers browsing,
 * search, back navigation, visible-text narration and the search ranking. It also covers the
 * navigation state on its own, the pause-menu button placement and the client's revision handling.
 * Each test first sizes the GUI to 854x480 and opens a new screen with no parent. The helpers find
 * widgets by their visible label, click them one pixel inside their top-left corner, and read
 * labels and narration from the open screen.
 */
package com.obtelix.library.client.knowledge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtelix.library.knowledge.KnowledgeEntry;
import com.obtelix.library.knowledge.KnowledgePresentationPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KnowledgeScreenTest {
    /**
     * One module and two categories. Rowboat relates to Sailboat and Pike, and Sailboat back to
     * Rowboat. Carp mentions boat only in its body, Row is an exact match for the query row, and
     * Perch has one long body line used for scrolling.
     */
    private static final KnowledgeScreenSnapshot SNAPSHOT = new KnowledgeScreenSnapshot(
            List.of(new KnowledgeModuleSnapshot(id("tide:core"), "Tidewater")),
            List.of(new KnowledgeCategorySnapshot(id("tide:boats"), "Boats", List.of(
                            entry("rowboat", "boats", "Rowboat", "A small boat of planks.", "sailboat", "pike"),
                            entry("sailboat", "boats", "Sailboat", "Sails in the wind.", "rowboat"))),
                    new KnowledgeCategorySnapshot(id("tide:fish"), "Fish", List.of(
                            entry("pike", "fish", "Pike", "Lives in lakes."),
                            entry("carp", "fish", "Carp", "Likes the pond boat."),
                            entry("row", "fish", "Row", "Exact."),
                            entry("perch", "fish", "Perch", "Line " + "of text ".repeat(200))))));
    private final Minecraft client = Minecraft.getInstance();
    private KnowledgeScreen screen;

    @BeforeEach
    void open() {
        // Sized before the screen opens; the centre of 854x480 is (427, 240), the point later used
        // for scrolling.
        client.gui.resize(854, 480);
        // No parent screen, so closing it leaves no screen open.
        screen = new KnowledgeScreen(null, SNAPSHOT);
        client.gui.setScreen(screen);
    }

    @Test
    void browsingCategoriesEntriesAndRelatedEntriesAndBack() {
        // The root view lists Search, one button per category, Close and the two scroll buttons.
        assertEquals(List.of("Search", "Boats", "Fish", "Close", "Scroll up", "Scroll down"), labels());
        click("Boats");
        assertEquals(List.of("Rowboat", "Sailboat", "Back", "Scroll up", "Scroll down"), labels());
        assertEquals("Commons. Boats — Tidewater", narration());
        click("Rowboat");
        // An entry view lists its related entries as buttons, followed by Back and Read text.
        assertEquals(List.of("Sailboat", "Pike", "Back", "Read text", "Scroll up", "Scroll down"), labels());
        assertEquals("Commons. Rowboat, from Tidewater. Category Boats. Use Read text to hear visible article text.", narration());
        // Following a related entry can cross categories, so Pike's narration names Fish.
        click("Pike");
        assertTrue(narration().startsWith("Commons. Pike, from Tidewater. Category Fish."));
        click("Back");
        assertTrue(narration().startsWith("Commons. Rowboat,"));
        click("Back");
        assertEquals("Commons. Boats — Tidewater", narration());
        // After backing out of the entry, focus rests on the button of the entry that was opened.
        assertTrue(focused().getMessage().getString().equals("Rowboat"), "focus returns to the entry that was opened");
        click("Back");
        assertEquals("Commons", narration());
        screen.onClose();
        assertNull(client.gui.screen());
    }

    @Test
    void searchShowsRankedResultsAndBackReturnsToThem() {
        click("Search");
        "row".chars().forEach(character -> screen.charTyped((char) character));
        // Typing goes to the search field, and the exact title Row ranks above the prefix match
        // Rowboat.
        assertEquals(List.of("Search", "Row", "Rowboat", "Back", "Scroll up", "Scroll down"), labels());
        assertEquals("Commons. Results for \"row\".", narration());
        click("Rowboat");
        assertTrue(narration().startsWith("Commons. Rowboat,"));
        // Back from an entry opened from the results returns to the results, and the next Back
        // leaves search.
        click("Back");
        assertEquals("Commons. Results for \"row\".", narration());
        click("Back");
        assertEquals("Commons", narration());
        click("Search");
        "zebra".chars().forEach(character -> screen.charTyped((char) character));
        assertEquals("Commons. No entries match \"zebra\".", narration());
    }

    @Test
    void readTextNarratesOnlyTheVisibleArticleText() {
        click("Fish");
        click("Perch");
        // The narration starts with the title and module line, then the article's visible lines.
        // Splitting all 200 repetitions on of text would give 201 pieces, so fewer than 200 shows
        // the lower lines are cut.
        String first = screen.visibleTextNarration().getString();
        assertTrue(first.startsWith("Visible article text: Perch From Tidewater Line of text of text"), first);
        assertTrue(first.split("of text").length < 200, "lines below the viewport are left out");
        // One notch down (-1) at the centre moves the title out of view.
        screen.mouseScrolled(427, 240, 0, -1);
        String scrolled = screen.visibleTextNarration().getString();
        assertFalse(scrolled.contains("Perch"), scrolled);
        // Each emoji is two UTF-16 chars. A result of exactly 2000 emoji shows the limit counts
        // whole code points and leaves no pair split here.
        String emoji = "😀".repeat(2001);
        assertEquals("😀".repeat(2000), KnowledgeNarration.bounded(List.of(emoji)));
    }

    @Test
    void searchRanksExactTitleThenPrefixThenTitleCategoryModuleAndBody() {
        KnowledgeSearchIndex index = new KnowledgeSearchIndex(SNAPSHOT);
        // The query is trimmed and matched without regard to case.
        assertEquals(List.of("Row", "Rowboat"), titles(index.search("  ROW ")));
        // Rowboat and Sailboat match by title and Carp only through its body, so title matches
        // come first.
        assertEquals(List.of("Rowboat", "Sailboat", "Carp"), titles(index.search("boat")));
        // No title holds fish, so all four entries match through their category name and keep
        // their category order.
        assertEquals(List.of("Pike", "Carp", "Row", "Perch"), titles(index.search("fish")));
        // A blank query gives no results.
        assertEquals(List.of(), index.search("  "));
    }

    @Test
    void backLeavesRelatedEntriesThenTheEntryThenTheCategoryThenTheSearch() {
        // Drives the navigation state without a screen; configureList sets how many list rows are
        // shown.
        KnowledgeScreenState state = new KnowledgeScreenState(SNAPSHOT);
        state.query("carp");
        state.selectCategory(id("tide:fish"));
        state.configureList(1);
        state.scrollList(2);
        state.select(id("tide:pike"));
        // Pike lists no related entries, so following carp from it records no history.
        state.followRelated(id("tide:carp"));
        assertEquals(0, state.historySize(), "only related entries can be followed");
        state.select(id("tide:pike"));
        state.selectCategory(id("tide:boats"));
        state.configureList(1);
        state.scrollList(1);
        state.select(id("tide:rowboat"));
        // Two related hops record two history steps.
        state.followRelated(id("tide:sailboat"));
        state.followRelated(id("tide:rowboat"));
        assertEquals(2, state.historySize());
        assertTrue(state.back());
        assertEquals(id("tide:sailboat"), state.selected().orElseThrow().id());
        assertTrue(state.back());
        assertEquals(id("tide:rowboat"), state.selected().orElseThrow().id());
        // The third back leaves the entry and restores the category's entry list at the offset of
        // 1 set before the entry was opened.
        assertTrue(state.back());
        assertTrue(state.selected().isEmpty());
        assertEquals(id("tide:boats"), state.category().orElseThrow().id());
        assertEquals(1, state.listOffset());
        // Back then returns from the category to the search it was chosen from, and then out of
        // search. With nothing left, back returns false.
        assertTrue(state.back());
        assertTrue(state.category().isEmpty());
        assertTrue(state.searching());
        assertTrue(state.back());
        assertFalse(state.searching());
        assertFalse(state.back());
        // Scrolls the category list by one and opens an entry, then gives the entry view two rows.
        // It then backs out to the category list with one row again.
        state.configureList(1);
        state.scrollCategories(1);
        state.selectCategory(id("tide:fish"));
        state.select(id("tide:pike"));
        state.configureList(2);
        state.back();
        state.back();
        state.configureList(1);
        assertEquals(1, state.categoryOffset(), "an entry view with more rows keeps the category list where it was");
    }

    @Test
    void thePauseButtonIsAddedOnceAndOnlyWhereItFits() {
        Component disconnect = Component.translatable("menu.disconnect");
        // A Back to Game button at y 76 and the disconnect button at y 100, both at x 111 and 204
        // wide.
        List<AbstractWidget> widgets = pauseWidgets(disconnect, 100);
        // Installing twice still adds one button, which takes the disconnect button's place at y
        // 100 and pushes it to 124.
        KnowledgePauseAccess.install(widgets, 427, 240, disconnect, () -> {});
        KnowledgePauseAccess.install(widgets, 427, 240, disconnect, () -> {});
        assertEquals(List.of("Back to Game", "Commons", "Disconnect"), widgets.stream().map(w -> w.getMessage().getString()).toList());
        assertEquals(100, widgets.get(1).getY());
        assertEquals(124, widgets.get(2).getY());
        // position finds no place on a width of 211, or with the disconnect button at y 200 on a
        // height of 240. It finds none with an Options button at y 130 in the way, or with no
        // button labelled with the disconnect text.
        assertTrue(KnowledgePauseAccess.position(pauseWidgets(disconnect, 100), 211, 240, disconnect).isEmpty(), "too narrow");
        assertTrue(KnowledgePauseAccess.position(pauseWidgets(disconnect, 200), 427, 240, disconnect).isEmpty(), "too low");
        List<AbstractWidget> crowded = pauseWidgets(disconnect, 100);
        crowded.add(Button.builder(Component.literal("Options"), button -> {}).bounds(111, 130, 204, 20).build());
        assertTrue(KnowledgePauseAccess.position(crowded, 427, 240, disconnect).isEmpty(), "overlaps another widget");
        assertTrue(KnowledgePauseAccess.position(pauseWidgets(Component.literal("Other"), 100), 427, 240, disconnect).isEmpty());
    }

    @Test
    void theClientKeepsTheNewestRevision() {
        // A payload with the current revision is ignored, so the first one's presentation stays.
        // The snapshot is reused until the language changes, and clear goes back to revision -1.
        KnowledgeClientState state = new KnowledgeClientState();
        KnowledgePresentationPayload second = new KnowledgePresentationPayload(2L, KnowledgePresentationPayload.empty());
        state.receive(second);
        state.receive(new KnowledgePresentationPayload(2L, KnowledgePresentationPayload.empty()));
        assertSame(second.presentation(), state.presentation());
        KnowledgeScreenSnapshot snapshot = state.snapshot();
        assertSame(snapshot, state.snapshot());
        net.minecraft.locale.Language.select("en_us");
        assertFalse(snapshot == state.snapshot(), "a language change rebuilds the snapshot");
        state.clear();
        assertEquals(-1L, state.revision());
    }

    private static List<AbstractWidget> pauseWidgets(Component terminal, int y) {
        // A Back to Game button 24 pixels above a button with the given label, both at x 111, 204
        // wide and 20 tall.
        List<AbstractWidget> widgets = new ArrayList<>();
        widgets.add(Button.builder(Component.literal("Back to Game"), button -> {}).bounds(111, y - 24, 204, 20).build());
        widgets.add(Button.builder(terminal, button -> {}).bounds(111, y, 204, 20).build());
        return widgets;
    }

    private List<String> labels() {
        // Labels of visible children only, in their order.
        return screen.children().stream().filter(widget -> widget.visible).map(widget -> widget.getMessage().getString()).toList();
    }

    private String narration() {
        return screen.getNarrationMessage().getString();
    }

    private AbstractWidget focused() {
        return (AbstractWidget) screen.getFocused();
    }

    private void click(String label) {
        // Uses whatever screen is open at the time and asserts the click was handled. A missing
        // label fails with the visible labels listed.
        Screen open = client.gui.screen();
        AbstractWidget widget = open.children().stream().filter(child -> child.visible && child.getMessage().getString().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError("no " + label + " in " + labels()));
        assertTrue(open.mouseClicked(new MouseButtonEvent(widget.getX() + 1, widget.getY() + 1), false));
    }

    private static List<String> titles(List<KnowledgeSearchIndex.Result> results) {
        return results.stream().map(result -> result.entry().title()).toList();
    }

    private static KnowledgeEntry entry(String path, String category, String title, String body, String... related) {
        // Every entry belongs to tide:core and has one body line. Related names get the tide:
        // namespace, and the last list is left empty.
        return new KnowledgeEntry(id("tide:" + path), id("tide:core"), title, id("tide:" + category), List.of(body),
                List.of(related).stream().map(name -> id("tide:" + name)).toList(), List.of());
    }

    private static Identifier id(String text) {
        return Identifier.parse(text);
    }
}
