/* Stand-in for Fabric API: client-side payload receivers and sending to the server. */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final List<CustomPacketPayload> RECEIVED = new ArrayList<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Encodes the payload and hands it to the server as sent by this client's player. */
    public static void send(CustomPacketPayload payload) {
        CustomPacketPayload received = PayloadTypeRegistry.playC2S().transfer(payload);
        ServerPlayNetworking.receive(Minecraft.getInstance().player.serverPlayer(), received);
    }

    /** Stand-in only: a payload from the server arrives; the client handles it at the start of its next tick. */
    public static void receive(CustomPacketPayload payload) {
        RECEIVED.add(payload);
    }

    /** Stand-in only: hands each payload that arrived to its receiver, in order. */
    @SuppressWarnings("unchecked")
    public static void handleReceived() {
        List<CustomPacketPayload> arrived = List.copyOf(RECEIVED);
        RECEIVED.clear();
        for (CustomPacketPayload payload : arrived) {
            var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
            if (handler != null) handler.receive(payload, Minecraft::getInstance);
        }
    }

    /** Stand-in only: forgets every receiver and what arrived, for a new game in the same JVM. */
    public static void clear() {
        RECEIVERS.clear();
        RECEIVED.clear();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        Minecraft client();
    }
}
