/* Stand-in for Fabric API: the codec of each payload type, per direction; sending goes through it. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> PLAY_S2C = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> PLAY_C2S = new PayloadTypeRegistry<>();
    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super B, ?>> codecs = new HashMap<>();

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playS2C() {
        return PLAY_S2C;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playC2S() {
        return PLAY_C2S;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> id, StreamCodec<? super B, T> codec) {
        // Returns nothing here; Fabric's register returns the registered TypeAndCodec.
        if (codecs.putIfAbsent(id, codec) != null) throw new IllegalArgumentException("Packet type " + id.id() + " is already registered");
    }

    /** Stand-in only: encodes the payload into a byte buffer with its registered codec and decodes it, as the connection does. */
    @SuppressWarnings("unchecked")
    public CustomPacketPayload transfer(CustomPacketPayload payload) {
        var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codecs.get(payload.type());
        if (codec == null) throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered in this direction");
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        CustomPacketPayload decoded = codec.decode(buffer);
        if (buffer.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left bytes unread");
        return decoded;
    }

    /** Stand-in only: forgets every registration, for a new game in the same JVM. */
    public static void clear() {
        PLAY_S2C.codecs.clear();
        PLAY_C2S.codecs.clear();
    }
}
