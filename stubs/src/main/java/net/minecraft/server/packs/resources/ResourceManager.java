// Stand-in for Minecraft's ResourceManager: reads pack folders (or jar roots) holding data/ or assets/.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public final class ResourceManager {
    private final Map<String, Path> packs;

    /** Pack id to pack root, lowest priority first: a later pack's file replaces an earlier one's. */
    public ResourceManager(Map<String, Path> packs) {
        this.packs = new LinkedHashMap<>(packs);
    }

    /** HOST: every classpath root (folder or jar) that holds the given top folder, by pack id. */
    public static Map<String, Path> classpath(String folder) {
        Map<String, Path> roots = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources(folder))) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try {
                        FileSystems.getFileSystem(uri);
                    } catch (FileSystemNotFoundException notOpen) {
                        FileSystems.newFileSystem(uri, Map.of());
                    }
                }
                String id = uri.toString();
                roots.put(id.substring(0, id.length() - folder.length() - 1), Path.of(uri).getParent());
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return roots;
    }

    /** Files data/&lt;ns&gt;/&lt;prefix&gt;/** ending in suffix, keyed by "ns:prefix/relative path". */
    public Map<Identifier, Resource> listResources(String prefix, String suffix) {
        Map<Identifier, Resource> found = new LinkedHashMap<>();
        packs.forEach((id, root) -> {
            for (Path namespace : list(root.resolve("data"), false)) {
                Path folder = namespace.resolve(prefix);
                for (Path file : list(folder, true)) {
                    String relative = folder.relativize(file).toString().replace(folder.getFileSystem().getSeparator(), "/");
                    if (!relative.endsWith(suffix)) continue;
                    String ns = namespace.getFileName().toString();
                    found.put(Identifier.fromNamespaceAndPath(ns, prefix + "/" + relative), new Resource(id, file));
                }
            }
        });
        return found;
    }

    /** The folders directly in a folder, or the files anywhere below it, sorted. */
    private static List<Path> list(Path folder, boolean files) {
        if (!Files.isDirectory(folder)) return List.of();
        try (Stream<Path> found = files ? Files.walk(folder) : Files.list(folder)) {
            return found.filter(files ? Files::isRegularFile : Files::isDirectory).sorted().toList();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
