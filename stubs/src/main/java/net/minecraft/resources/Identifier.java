// Stand-in for Minecraft's Identifier ("namespace:path"): a plain replacement written from its callers.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;

import java.util.regex.Pattern;

public final class Identifier {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]*");
    private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]*");

    /** A string; a malformed one is a decode error. */
    public static final Codec<Identifier> CODEC = Codec.of(new Encoder<Identifier>() {
        @Override public <T> DataResult<T> encode(Identifier input, DynamicOps<T> ops, T prefix) {
            return ops.mergeToPrimitive(prefix, ops.createString(input.toString()));
        }
    }, new Decoder<Identifier>() {
        @Override public <T> DataResult<Pair<Identifier, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).flatMap(text -> {
                try {
                    return DataResult.success(Pair.of(parse(text), ops.empty()));
                } catch (IllegalArgumentException exception) {
                    return DataResult.error(exception::getMessage);
                }
            });
        }
    });

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        // A bad namespace or path throws IllegalArgumentException in this stub, where Minecraft
        // throws its own exception type.
        if (!NAMESPACE.matcher(namespace).matches() || !PATH.matcher(path).matches())
            throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    /** "ns:path"; without a colon the namespace is "minecraft". */
    public static Identifier parse(String text) {
        int colon = text.indexOf(':');
        // Text that starts with a colon gets an empty namespace in this stub, where Minecraft
        // keeps "minecraft".
        return colon < 0 ? new Identifier("minecraft", text)
                : new Identifier(text.substring(0, colon), text.substring(colon + 1));
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override public String toString() {
        return namespace + ":" + path;
    }

    @Override public boolean equals(Object other) {
        return other instanceof Identifier id && namespace.equals(id.namespace) && path.equals(id.path);
    }

    @Override public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }
}
