// Stand-in for Fabric API's ServerPlayNetworking: a payload is encoded to bytes with its registered
// codec and handed to the in-process client, which decodes it.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** True when the client registered a receiver for the type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return ClientPlayNetworking.hasReceiver(type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        FriendlyByteBuf bytes = new FriendlyByteBuf(Unpooled.buffer());
        PayloadTypeRegistry.clientboundPlay().<CustomPacketPayload>codec(payload.type()).encode(bytes, payload);
        ClientPlayNetworking.receive(payload.type(), bytes);
    }
}
