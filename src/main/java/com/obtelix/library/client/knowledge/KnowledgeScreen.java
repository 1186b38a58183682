/*
 * Renders a knowledge browser with four views chosen from the shared KnowledgeScreenState: a root
 * list of categories with a search box, search results, a category's entries, and an entry's
 * article with related links. Each navigation or list scroll changes that state and then rebuilds
 * all widgets through init, so widget references and focusTargets are valid only until the next
 * rebuild. Focus survives rebuilds by storing a string key per view in rememberedFocus before the
 * state changes, then looking it up again afterwards. Article scrolling works differently: it
 * moves the existing lines and related buttons by a pixel offset without a rebuild.
 */
package com.obtelix.library.client.knowledge;

import com.obtelix.library.knowledge.KnowledgeEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

final class KnowledgeScreen extends Screen {
    /**
     * Prefixes the key with the ui.obtelix_library namespace. The fallback text is shown when no
     * translation for the key is loaded, and the arguments fill its %s slots.
     */
    private static MutableComponent ui(final String key, final String fallback, final Object... arguments) {
        return Component.translatableWithFallback("ui.obtelix_library." + key, fallback, arguments);
    }

    /**
     * Names the current view so that remembered focus is kept per view. A selected entry wins over
     * its category: entry x inside category y gives "entry:x". With neither selected, the key is
     * "root".
     */
    private String viewKey() {
        return state.selected().map(entry -> "entry:" + entry.id())
            .orElseGet(() -> state.category().map(category -> "category:" + category.id()).orElse("root"));
    }

    /**
     * Stores the focusTargets key of the focused widget under the current view key. It must run
     * before any state change, because viewKey reads the state. If the focused widget is not in
     * focusTargets, nothing is stored and any older memory for this view stays.
     */
    private void rememberFocus() {
        focusTargets.forEach((key, widget) -> {
            if (widget == getFocused()) rememberedFocus.put(viewKey(), key);
        });
    }

    /**
     * Order matters here. Focus is recorded for the view being left, the action changes the state,
     * and the rebuild creates the new view's widgets. Only after that can setInitialFocus find the
     * memory of the view being entered.
     */
    private void navigate(final Runnable action) {
        rememberFocus();
        action.run();
        rebuildWidgets();
        setInitialFocus();
    }

    @Override
    public void resize(final int width, final int height) {
        // Recreate widgets, but keep the user's existing focus.
        rememberFocus();
        // rememberFocus has to run before this call because the rebuild goes through init, which
        // clears focusTargets.
        super.resize(width, height);
        setInitialFocus();
    }

    /**
     * One wrapped article line. Its y is measured from the top of the content area, before the
     * scroll offset is subtracted.
     */
    private record Line(FormattedCharSequence text, int y, int color) {}
    /**
     * A related-entry button paired with its y in the same content coordinates as Line, so it can
     * be repositioned as the article scrolls.
     */
    private record RelatedRow(Button button, int y) {}

    private final Screen parent;
    private final KnowledgeScreenSnapshot snapshot;
    private final KnowledgeScreenState state;
    /**
     * Wrapped article lines for the selected entry. They are replaced on every init and stay empty
     * outside the detail view.
     */
    private List<Line> lines = List.of();
    private final List<RelatedRow> relatedRows = new ArrayList<>();
    private int left;
    private int panelWidth;
    private int panelTop;
    private int panelBottom;
    /**
     * Height in pixels of the scrollable content area that starts at top.
     */
    private int viewportHeight;
    /**
     * Number of list rows that fit in the viewport. List views create only this many rows.
     */
    private int visibleRows;
    private EditBox search;
    /**
     * Keys the current widgets by a stable name: "search", "entry:<id>", "category:<id>", "back",
     * "read", "up" or "down". It is cleared at the start of every init, so it never holds widgets
     * from an earlier build.
     */
    private final Map<String, AbstractWidget> focusTargets = new LinkedHashMap<>();
    /**
     * Maps a view key to the focus key last used in that view. Unlike focusTargets, it persists
     * across rebuilds.
     */
    private final Map<String, String> rememberedFocus = new HashMap<>();
    private Button back;
    private Button read;
    /**
     * Screen y where the content viewport starts. Its value depends on whether an entry is
     * selected.
     */
    private int top;
    private Button up;
    private Button down;

    KnowledgeScreen(final Screen parent, final KnowledgeScreenSnapshot snapshot) {
        super(ui("title", "Commons"));
        this.parent = parent;
        this.snapshot = snapshot;
        // The state is built from the snapshot once and kept for the screen's lifetime, so
        // rebuilds keep the query, selection and offsets.
        this.state = new KnowledgeScreenState(snapshot);
    }

    @Override
    protected void init() {
        // init runs on every rebuild, so the focus map is emptied before the new widgets register
        // themselves.
        focusTargets.clear();
        panelWidth = KnowledgeLayout.panelWidth(width);
        left = (width - panelWidth) / 2;
        panelTop = KnowledgeLayout.panelTop(height);
        panelBottom = KnowledgeLayout.panelBottom(height);
        top = KnowledgeLayout.contentTop(height, state.selected().isPresent());
        viewportHeight = KnowledgeLayout.viewport(height, top);
        visibleRows = KnowledgeLayout.capacity(viewportHeight);
        // Gives the state the row capacity before any offsets or limits are read below.
        state.configureList(visibleRows);
        final var detail = state.selected();
        search = null;
        // The search box exists only at the root, where neither an entry nor a category is
        // selected. In every other view search stays null.
        if (detail.isEmpty() && state.category().isEmpty()) {
            search = addRenderableWidget(new EditBox(font, left + 10, KnowledgeLayout.searchY(height), Math.max(1, panelWidth - 20), KnowledgeLayout.CONTROL_HEIGHT,
                Component.translatable("ui.obtelix_library.search")));
            focusTargets.put("search", search);
            search.setMaxLength(256);
            search.setHint(Component.translatable("ui.obtelix_library.search"));
            // The value is set before the responder is attached, so filling in the stored query
            // does not start a rebuild.
            search.setValue(state.query());
            // Each keystroke updates the query and rebuilds the screen, which replaces the search
            // field with a new EditBox. The old box is held in previous so its cursor position can
            // be copied to the new box before focus moves there. Recording "root" to "search"
            // first makes the rebuild restore focus to the box.
            search.setResponder(value -> {
                final var previous = search;
                rememberedFocus.put("root", "search");
                state.query(value);
                rebuildWidgets();
                search.moveCursorTo(previous.getCursorPosition(), false);
                setFocused(search);
            });
        }
        relatedRows.clear();
        final List<Line> prepared = new ArrayList<>();
        // Article y coordinates start 10 pixels into the content area and advance through append.
        int y = 10;
        if (detail.isPresent()) {
            y = append(prepared, detail.get().title(), true, y);
            y = append(prepared, ui("from", "From %s", snapshot.moduleName(detail.get().moduleId())).getString(), false, y);
            // Body paragraphs pass TEXT explicitly, because the shorter append would give
            // non-title text the SECONDARY color.
            for (final String paragraph : detail.get().body()) y = append(prepared, paragraph, false, y, KnowledgeLayout.TEXT);
        }
        final var related = state.related();
        if (detail.isPresent() && !related.isEmpty()) {
            y += 8;
            y = append(prepared, ui("related", "Related").getString(), true, y);
            // The layout starts at the y below the Related heading. It supplies each row's content
            // y and the total content height.
            final var layout = new KnowledgeRelatedLayout(y, related.size());
            for (var i = 0; i < related.size(); i++) {
                final var target = related.get(i);
                // Buttons are created at top and moved into place by updateRelatedRows at the end
                // of init, once the detail offset has been configured.
                final var button = addRenderableWidget(new KnowledgeRow(left + 10, top, Math.max(1, panelWidth - 20), target.title(),
                    ui("from", "From %s", snapshot.moduleName(target.moduleId())).getString(),
                    ui("related_narration", "Related: %s, from %s", target.title(), snapshot.moduleName(target.moduleId())),
                    clicked -> { setFocused(clicked); navigate(() -> state.followRelated(target.id())); }));
                button.setTooltip(Tooltip.create(Component.literal(snapshot.entryContext(target))));
                // Keyed like list rows, so following a link and coming back can restore focus to
                // the same entry.
                focusTargets.put("entry:" + target.id(), button);
                relatedRows.add(new RelatedRow(button, layout.rowY(i)));
            }
            y = layout.contentHeight();
        }
        lines = List.copyOf(prepared);
        // Content height is 0 outside the detail view. In the detail view it lets the state bound
        // detailOffset against the viewport height.
        state.configureDetail(detail.isPresent() ? y : 0, viewportHeight);
        if (detail.isEmpty()) {
            if (state.category().isPresent()) {
                final var entries = state.category().orElseThrow().entries();
                // Only the window of rows starting at the stored offset is built. With 25 entries,
                // offset 20 and 8 visible rows, end = min(25, 28) = 25, so entries 20 to 24 fill
                // row slots 0 to 4.
                final var end = Math.min(entries.size(), state.listOffset() + visibleRows);
                for (var i = state.listOffset(); i < end; i++) {
                    final var entry = entries.get(i);
                    addRow("entry:" + entry.id(), entry.title(), snapshot.moduleName(entry.moduleId()),
                        snapshot.entryContext(entry),
                        ui("entry_narration", "%s, from %s", entry.title(), snapshot.moduleName(entry.moduleId())),
                        i - state.listOffset(), () -> state.select(entry.id()));
                }
            } else if (state.searching()) {
                final var end = Math.min(state.results().size(), state.searchOffset() + visibleRows);
                for (var i = state.searchOffset(); i < end; i++) {
                    final var result = state.results().get(i);
                    addRow("entry:" + result.entry().id(), result.entry().title(),
                        ui("result_context", "%s · %s", result.moduleName(), result.category().displayName()).getString(),
                        result.context(),
                        ui("result_narration", "%s, from %s, category %s", result.entry().title(), result.moduleName(), result.category().displayName()),
                        i - state.searchOffset(), () -> state.selectResult(result.entry().id()));
                }
            } else {
                final var end = Math.min(snapshot.categories().size(), state.categoryOffset() + visibleRows);
                for (var i = state.categoryOffset(); i < end; i++) {
                    final var category = snapshot.categories().get(i);
                    addRow("category:" + category.id(), category.displayName(), snapshot.categoryOwners(category), snapshot.categoryContext(category),
                        Component.literal(snapshot.categoryLabel(category)),
                        i - state.categoryOffset(), () -> state.selectCategory(category.id()));
                }
            }
        }
        // The footer holds back, read, up and down in the detail view and drops read elsewhere.
        // Column numbers follow that order.
        final var controls = detail.isPresent() ? 4 : 3;
        final var buttonWidth = KnowledgeLayout.controlWidth(panelWidth, controls);
        final var bottom = KnowledgeLayout.footerY(height);
        // The label is "Back" inside a category or search and "Close" at the root. Either way the
        // button calls onClose, which steps back through the state before leaving the screen.
        back = addRenderableWidget(Button.builder(state.category().isPresent() || state.searching() ? Component.translatable("gui.back")
                : ui("close", "Close"), button -> onClose())
            .bounds(KnowledgeLayout.controlX(left, panelWidth, controls, 0), bottom, buttonWidth, KnowledgeLayout.CONTROL_HEIGHT).build());
        focusTargets.put("back", back);
        read = null;
        var column = 1;
        if (detail.isPresent()) {
            // Speaks the currently visible article lines through the game narrator.
            read = addRenderableWidget(Button.builder(ui("read_text", "Read text"), button -> minecraft.getNarrator().saySystemNow(visibleTextNarration()))
                .bounds(KnowledgeLayout.controlX(left, panelWidth, controls, column++), bottom, buttonWidth, KnowledgeLayout.CONTROL_HEIGHT)
                .tooltip(Tooltip.create(ui("read_text_hint", "Read the visible article text with Minecraft Narrator.")))
                .build());
            focusTargets.put("read", read);
        }
        up = addRenderableWidget(Button.builder(ui("scroll_up", "Scroll up"), button -> scroll(-1))
            .bounds(KnowledgeLayout.controlX(left, panelWidth, controls, column++), bottom, buttonWidth, KnowledgeLayout.CONTROL_HEIGHT).build());
        down = addRenderableWidget(Button.builder(ui("scroll_down", "Scroll down"), button -> scroll(1))
            .bounds(KnowledgeLayout.controlX(left, panelWidth, controls, column), bottom, buttonWidth, KnowledgeLayout.CONTROL_HEIGHT).build());
        focusTargets.put("up", up);
        focusTargets.put("down", down);
        // Both updates run last because they read up, down and the offsets configured above.
        updateScrollButtons();
        updateRelatedRows();
    }

    @Override
    protected void setInitialFocus() {
        // A missing memory gives a null key, which the map treats as absent. The remembered widget
        // is used only if it is visible and active. Otherwise focus goes to the first visible,
        // active Button in child order, so the search box can only be focused through memory.
        final var remembered = focusTargets.get(rememberedFocus.get(viewKey()));
        if (remembered != null && remembered.visible && remembered.active) {
            setFocused(remembered);
            return;
        }
        children().stream()
            .filter(child -> child instanceof Button button && button.visible && button.active)
            .findFirst().ifPresent(this::setFocused);
    }

    private void addRow(final String identity, final String label, final String secondary, final String context, final Component narration, final int row, final Runnable select) {
        // Rows stack downward from top at ROW_STEP per slot. row is the slot within the visible
        // window, not the entry's index in the list.
        final var widget = addRenderableWidget(new KnowledgeRow(left + 10, top + row * KnowledgeLayout.ROW_STEP, Math.max(1, panelWidth - 20),
            label, secondary, narration, button -> { setFocused(button); navigate(select); }));
        widget.setTooltip(Tooltip.create(Component.literal(context)));
        focusTargets.put(identity, widget);
    }

    /**
     * Rebuilds each visible line's plain text by collecting its code points, which drops styling
     * such as the bold title. It uses the same visibility test as rendering, so the narrator reads
     * what is on screen.
     */
    Component visibleTextNarration() {
        final var visible = new ArrayList<String>();
        for (final var line : lines) {
            if (KnowledgeLayout.lineVisible(line.y(), state.detailOffset(), viewportHeight, font.lineHeight)) {
                final var text = new StringBuilder();
                line.text().accept((index, style, codepoint) -> {
                    text.appendCodePoint(codepoint);
                    return true;
                });
                visible.add(text.toString());
            }
        }
        return ui("visible_text", "Visible article text: %s", KnowledgeNarration.bounded(visible));
    }

    /**
     * Titles are drawn bold in TEXT color; other lines use SECONDARY.
     */
    private int append(final List<Line> target, final String text, final boolean title, final int y) {
        return append(target, text, title, y, title ? KnowledgeLayout.TEXT : KnowledgeLayout.SECONDARY);
    }

    private int append(final List<Line> target, final String text, final boolean title, final int y, final int color) {
        final var message = Component.literal(text);
        if (title) message.withStyle(ChatFormatting.BOLD);
        var next = y;
        // Wraps to the content width, with each wrapped line taking lineHeight + 2 pixels. With a
        // 9-pixel line height, two lines starting at y 10 sit at 10 and 21, and the next block
        // starts at 32 plus PARAGRAPH_GAP.
        for (final var line : font.split(message, KnowledgeLayout.contentWidth(panelWidth))) {
            target.add(new Line(line, next, color));
            next += font.lineHeight + 2;
        }
        return next + KnowledgeLayout.PARAGRAPH_GAP;
    }

    private void scroll(final int direction) {
        if (state.selected().isPresent()) {
            // Articles scroll 24 pixels per step. No widgets are rebuilt, so only the scroll
            // button states and related row positions need updating.
            state.scrollDetail(direction * 24);
            updateScrollButtons();
            updateRelatedRows();
        } else {
            if (state.category().isPresent()) state.scrollList(direction);
            else if (state.searching()) state.scrollSearch(direction);
            else state.scrollCategories(direction);
            // Virtualized lists replace their retained child rows on scroll.
            rebuildWidgets();
            // The rebuild replaced up and down, so focus moves to the new button for the same
            // direction if it is active, then to the opposite one, then to back. For example,
            // scrolling down onto the last window disables down, and focus lands on up.
            final var target = direction < 0 ? up : down;
            setFocused(target.active ? target : (direction < 0 ? down : up).active ? (direction < 0 ? down : up) : back);
        }
    }

    private void updateRelatedRows() {
        for (final var row : relatedRows) {
            // Converts the content y into a screen y under the current offset.
            row.button().setY(top + row.y() - state.detailOffset());
            // A row that is even partly outside the viewport is hidden and made inactive, so it
            // cannot be clicked or tabbed to. If it held focus, focus moves to down, then up, then
            // back.
            final var visible = KnowledgeRelatedLayout.fullyVisible(row.y(), state.detailOffset(), viewportHeight);
            row.button().visible = visible;
            row.button().active = visible;
            if (!visible && getFocused() == row.button()) setFocused(down.active ? down : up.active ? up : back);
        }
    }

    private void updateScrollButtons() {
        final var detail = state.selected().isPresent();
        // Offset and limit come from whichever view is shown, checked in the same order as
        // elsewhere: entry, category, search, then root.
        final var offset = detail ? state.detailOffset() : state.category().isPresent() ? state.listOffset() : state.searching() ? state.searchOffset() : state.categoryOffset();
        final var limit = detail ? state.detailLimit() : state.category().isPresent() ? state.listLimit() : state.searching() ? state.searchLimit() : state.categoryLimit();
        up.active = offset > 0;
        // Down stays active while the offset is below the limit, and up while the offset is above
        // zero.
        down.active = offset < limit;
        // A widget that was just disabled keeps focus unless focus is moved, so focus goes to an
        // active scroll button or to back.
        if (getFocused() instanceof AbstractWidget widget && !widget.active) {
            setFocused(up.active ? up : down.active ? down : back);
        }
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        // A click may rebuild the screen and leave focus on a widget that is no longer a child.
        // The old up and down references let a click on a scroll button move focus to its
        // replacement. Any other detached focus falls back to setInitialFocus.
        final var previousUp = up; final var previousDown = down;
        final var handled = super.mouseClicked(event, doubleClick);
        if (getFocused() != null && !children().contains(getFocused())) {
            if (getFocused() == previousUp) setFocused(up);
            else if (getFocused() == previousDown) setFocused(down);
            else setInitialFocus();
        }
        return handled;
    }

    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double horizontalAmount, final double verticalAmount) {
        // Wheel input is taken only over the panel's content area. A positive vertical amount
        // (wheel up) scrolls toward the start. Outside that area the superclass handles the wheel.
        if (verticalAmount != 0 && mouseX >= left && mouseX <= left + panelWidth && mouseY >= top && mouseY <= top + viewportHeight) {
            scroll(verticalAmount > 0 ? -1 : 1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void onClose() {
        // Focus is remembered before leaving the view, so returning to it restores the same
        // widget. state.back() reports whether there was an inner view to step back to. Only when
        // it reports false does the screen return to parent.
        rememberFocus();
        if (state.back()) { rebuildWidgets(); setInitialFocus(); } else minecraft.gui.setScreen(parent);
    }

    @Override
    public Component getNarrationMessage() {
        // Search narration applies only outside a category. It announces the query with either the
        // results message or the empty-search message.
        if (state.category().isEmpty() && state.searching()) {
            return ui("screen_context", "Commons. %s",
                Component.translatable(state.results().isEmpty() ? "ui.obtelix_library.search_empty" : "ui.obtelix_library.search_results", state.query()));
        }
        // The detail narration reads the category with orElseThrow, so a selected entry must come
        // with a category. Otherwise the empty-snapshot message, the category label or the plain
        // title is announced.
        return state.selected().<Component>map(entry -> ui("detail_narration",
            "Commons. %s, from %s. Category %s. Use Read text to hear visible article text.",
            entry.title(), snapshot.moduleName(entry.moduleId()), state.category().orElseThrow().displayName()))
            .orElseGet(() -> snapshot.categories().isEmpty()
                ? ui("empty_narration", "Commons. No knowledge entries are available.")
                : state.category().<Component>map(category -> ui("screen_context", "Commons. %s", snapshot.categoryLabel(category))).orElse(ui("title", "Commons")));
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float deltaPartialTick) {
        // Drawing runs back to front: paper and border, title, category heading, the separator
        // above the content, the content, and finally the widgets through the superclass so they
        // sit on top.
        graphics.fill(left - 8, panelTop, left + panelWidth + 8, panelBottom, KnowledgeLayout.PAPER);
        graphics.outline(left - 8, panelTop, panelWidth + 16, panelBottom - panelTop, KnowledgeLayout.EDGE);
        graphics.centeredText(font, title, width / 2, KnowledgeLayout.titleY(height), KnowledgeLayout.SECONDARY);
        if (state.category().isPresent()) {
            final var category = state.category().orElseThrow();
            graphics.centeredText(font, Component.literal(category.displayName()).withStyle(ChatFormatting.BOLD), width / 2, panelTop + 28, KnowledgeLayout.TEXT);
            // The owners line is drawn only while browsing the category list, not above an
            // article.
            if (state.selected().isEmpty()) graphics.centeredText(font, Component.literal(snapshot.categoryOwners(category)), width / 2, panelTop + 43, KnowledgeLayout.SECONDARY);
        }
        graphics.fill(left + 10, top - 7, left + panelWidth - 10, top - 6, KnowledgeLayout.EDGE);
        if (state.selected().isPresent()) {
            // The scissor clips article lines to the viewport. Lines failing lineVisible are also
            // skipped, the same test the narration uses.
            graphics.enableScissor(left, top, left + panelWidth, top + viewportHeight);
            for (final var line : lines) {
                final var y = top + line.y() - state.detailOffset();
                if (KnowledgeLayout.lineVisible(line.y(), state.detailOffset(), viewportHeight, font.lineHeight)) {
                    graphics.text(font, line.text(), left + 14, y, line.color(), false);
                }
            }
            graphics.disableScissor();
        } else if (state.searching() && state.results().isEmpty()) {
            graphics.textWithWordWrap(font, Component.translatable("ui.obtelix_library.search_empty", state.query()),
                left + 14, top + 12, KnowledgeLayout.contentWidth(panelWidth), KnowledgeLayout.TEXT);
        } else if (snapshot.categories().isEmpty()) {
            graphics.textWithWordWrap(font, ui("empty", "No knowledge entries are available."),
                left + 14, top + 12, KnowledgeLayout.contentWidth(panelWidth), KnowledgeLayout.TEXT);
        }
        super.extractRenderState(graphics, mouseX, mouseY, deltaPartialTick);
    }
}
