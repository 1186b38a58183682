// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each clientbound payload type.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry CLIENTBOUND_PLAY = new PayloadTypeRegistry();
    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super FriendlyByteBuf, ?>> codecs = new HashMap<>();

    public static PayloadTypeRegistry clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec) {
        // Registering a type again silently replaces its codec here, whereas Fabric API throws
        // IllegalArgumentException for an already registered type.
        codecs.put(type, codec);
    }

    /** HOST */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> StreamCodec<FriendlyByteBuf, T> codec(CustomPacketPayload.Type<?> type) {
        StreamCodec<? super FriendlyByteBuf, ?> codec = codecs.get(type);
        if (codec == null) throw new IllegalArgumentException("Unregistered payload type " + type.id());
        return (StreamCodec<FriendlyByteBuf, T>) codec;
    }
}
