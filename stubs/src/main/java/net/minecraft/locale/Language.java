// Stand-in for Minecraft's Language: en_us, then the chosen language, from the
// assets/<ns>/lang/<code>.json files of every classpath pack.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.server.packs.resources.ResourceManager;

public final class Language {
    private static volatile Language instance = load("en_us");
    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = Map.copyOf(translations);
    }

    public static Language getInstance() {
        return instance;
    }

    /** HOST: switches the language; every switch makes a new instance. */
    public static void select(String code) {
        instance = load(code);
    }

    public String getOrDefault(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    private static Language load(String code) {
        Map<String, String> translations = new HashMap<>();
        for (String file : List.of("en_us", code)) {
            // Language files come from classpath roots here, not from the resource packs the
            // client has loaded.
            for (Path root : ResourceManager.classpath("assets").values()) {
                try (Stream<Path> namespaces = Files.list(root.resolve("assets"))) {
                    for (Path lang : namespaces.map(ns -> ns.resolve("lang/" + file + ".json")).filter(Files::isRegularFile).toList()) {
                        try (Reader reader = Files.newBufferedReader(lang)) {
                            JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
                            // Values are stored as written, whereas Minecraft's loader rewrites %d
                            // and %f style format specifiers to %s.
                            object.entrySet().forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
                        }
                    }
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
        }
        return new Language(translations);
    }
}
