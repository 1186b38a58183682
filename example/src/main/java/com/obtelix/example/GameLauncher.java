/*
 * Runs a scripted game session from standard input. The arguments become a list of data-pack
 * directories, and every classpath fabric.mod.json is read and its entrypoints started. A server
 * built from those directories is then started and the one client connects to it. Each non-blank
 * input line is echoed and executed by run against the client and its open screen, then print
 * dumps that screen's texts, visible widgets and narration. The client and the current server are
 * the only shared state; loadMods must run before the first join, and rejoin swaps in a new
 * server.
 */
package com.obtelix.example;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.locale.Language;
import net.minecraft.server.MinecraftServer;

/**
 * Plays the game's part: loads the mods on the classpath as Fabric does, starts the integrated
 * server, joins one player, then reads one command a line and prints the open screen after each.
 */
public final class GameLauncher {
    /**
     * The key command clicks only the key mappings whose name equals this string.
     */
    private static final String COMMONS_KEY = "key.obtelix_library.open";
    private final Minecraft client = Minecraft.getInstance();
    /**
     * Directories handed to every server this launcher creates, so a rejoin loads the same packs.
     */
    private final List<Path> dataPacks;
    /**
     * Null until the first join; each rejoin replaces it with a new server.
     */
    private MinecraftServer server;

    private GameLauncher(List<Path> dataPacks) {
        this.dataPacks = dataPacks;
    }

    public static void main(String[] args) throws Exception {
        List<Path> dataPacks = new ArrayList<>();
        // Arguments must come in --datapack DIR pairs, and the index is advanced inside the body
        // to skip the value. For example --datapack a --datapack b gives [a, b], while a stray
        // word or a trailing --datapack throws.
        for (int index = 0; index < args.length; index++) {
            if (!args[index].equals("--datapack") || index + 1 == args.length)
                throw new IllegalArgumentException("Usage: GameLauncher [--datapack DIR]...");
            dataPacks.add(Path.of(args[++index]));
        }
        GameLauncher launcher = new GameLauncher(dataPacks);
        launcher.loadMods();
        launcher.startAndJoin();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Ends on quit or at end of input. Blank lines are skipped without an echo. Every other
        // line is echoed before the quit check, so quit itself appears in the output, and it is
        // stripped before it is compared and run.
        for (String line; (line = input.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            if (line.strip().equals("quit")) break;
            launcher.run(line.strip());
            launcher.print();
        }
        // Same order as rejoin: the client leaves before its server stops.
        launcher.client.disconnect();
        launcher.server.stop();
    }

    /** Every fabric.mod.json on the classpath: all main entrypoints, then all client ones. */
    private void loadMods() throws Exception {
        // All manifests are parsed first, so a bad file or a mod without an id fails before any
        // entrypoint runs. It also makes every main entrypoint run before any client one. Each
        // entrypoint class needs a public no-argument constructor.
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(getClass().getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                System.out.println("[Launcher] Found mod " + mod.get("id").getAsString());
                mods.add(mod);
            }
        }
        for (JsonObject mod : mods) for (String name : entrypoints(mod, "main")) {
            System.out.println("[Launcher] main entrypoint " + name);
            ((ModInitializer) Class.forName(name).getConstructor().newInstance()).onInitialize();
        }
        for (JsonObject mod : mods) for (String name : entrypoints(mod, "client")) {
            System.out.println("[Launcher] client entrypoint " + name);
            ((ClientModInitializer) Class.forName(name).getConstructor().newInstance()).onInitializeClient();
        }
    }

    /**
     * A mod with no entrypoints object, or no array of the given kind, contributes an empty list.
     */
    private static List<String> entrypoints(JsonObject mod, String kind) {
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        JsonArray names = entrypoints == null ? null : entrypoints.getAsJsonArray(kind);
        return names == null ? List.of() : names.asList().stream().map(JsonElement::getAsString).toList();
    }

    private void startAndJoin() {
        // A fresh server each call.
        server = new MinecraftServer(dataPacks);
        server.start();
        client.connect(server);
        System.out.println("[Launcher] Joined the world");
    }

    private void run(String line) {
        // Only the first space splits, so for type hello world the argument is hello world; with
        // no space the argument is empty.
        String[] words = line.split(" ", 2);
        String argument = words.length > 1 ? words[1] : "";
        // Read once before the command runs. type, esc and wheel do nothing when it is null, and
        // click then reports that no widget was found.
        Screen screen = client.gui.screen();
        switch (words[0]) {
            case "key" -> {
                // Clicks the matching mapping, then fires one end-of-client-tick event so tick
                // listeners handle the click before print runs.
                KeyMappingHelper.mappings().stream().filter(mapping -> mapping.getName().equals(COMMONS_KEY))
                        .forEach(mapping -> mapping.click());
                ClientTickEvents.END_CLIENT_TICK.fire(listener -> listener.onEndTick(client));
            }
            case "pause" -> client.gui.setScreen(new PauseScreen(true));
            case "click" -> click(screen, argument);
            case "type" -> {
                if (screen != null) for (char character : argument.toCharArray()) screen.charTyped(character);
            }
            case "esc" -> {
                if (screen != null) screen.onClose();
            }
            case "wheel" -> {
                // Scrolls at the screen's centre, passing the parsed argument as the last amount.
                // For example wheel -1 on an 854x480 screen scrolls at (427.0, 240.0).
                if (screen != null) screen.mouseScrolled(screen.width / 2.0, screen.height / 2.0, 0, Double.parseDouble(argument));
            }
            case "resize" -> {
                // Takes width then height, as in resize 854 480.
                String[] size = argument.split(" ");
                client.gui.resize(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
            }
            case "lang" -> Language.select(argument);
            case "reload" -> System.out.println("[Launcher] Reload " + (server.reloadResources() ? "succeeded" : "failed"));
            case "rejoin" -> {
                client.disconnect();
                server.stop();
                startAndJoin();
            }
            default -> System.out.println("[Launcher] Unknown command: " + words[0]);
        }
    }

    /**
     * The first visible child whose label text equals the argument exactly is clicked at its
     * centre. A widget at x 111 with width 204 is clicked at x 213.0.
     */
    private static void click(Screen screen, String label) {
        AbstractWidget widget = screen == null ? null : screen.children().stream()
                .filter(child -> child.visible && child.getMessage().getString().equals(label)).findFirst().orElse(null);
        if (widget == null) {
            System.out.println("[Launcher] No visible widget labelled " + label);
            return;
        }
        screen.mouseClicked(new MouseButtonEvent(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0), false);
    }

    /**
     * Prints the class name and size, then every text the screen draws into a fresh extractor.
     * Then comes each visible widget with its inactive, focused-narration and tooltip notes, and
     * last the screen's narration.
     */
    private void print() {
        Screen screen = client.gui.screen();
        if (screen == null) {
            System.out.println("(no screen open)");
            return;
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " " + screen.width + "x" + screen.height);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // The mouse is placed at (-1, -1), a point outside the screen.
        screen.extractRenderState(graphics, -1, -1, 0);
        for (GuiGraphicsExtractor.Text text : graphics.texts())
            System.out.printf("  text (%d,%d) %s%n", text.x(), text.y(), text.text());
        for (AbstractWidget widget : screen.children()) {
            if (!widget.visible) continue;
            System.out.printf("  widget [%s]%s%s%s%n", widget.getMessage().getString(), widget.active ? "" : " inactive",
                    widget.isFocused() ? " focused: " + widget.createNarrationMessage().getString() : "",
                    widget.getTooltip() == null ? "" : " (tooltip: " + widget.getTooltip().message().getString() + ")");
        }
        System.out.println("  narration: " + screen.getNarrationMessage().getString());
    }
}
