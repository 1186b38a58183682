// Stand-in for Minecraft's FileToIdConverter: lists the real .json files under a data folder.
package net.minecraft.resources;

import java.util.Map;

import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class FileToIdConverter {
    private static final String EXTENSION = ".json";
    private final String prefix;

    private FileToIdConverter(String prefix) {
        this.prefix = prefix;
    }

    public static FileToIdConverter json(String prefix) {
        return new FileToIdConverter(prefix);
    }

    /** data/&lt;ns&gt;/&lt;prefix&gt;/**.json of every pack, keyed by "ns:prefix/…json". */
    public Map<Identifier, Resource> listMatchingResources(ResourceManager manager) {
        return manager.listResources(prefix, EXTENSION);
    }

    /** Strips the prefix folder and the extension: "ns:prefix/a/b.json" becomes "ns:a/b". */
    public Identifier fileToId(Identifier file) {
        String path = file.getPath();
        return Identifier.fromNamespaceAndPath(file.getNamespace(),
                path.substring(prefix.length() + 1, path.length() - EXTENSION.length()));
    }
}
