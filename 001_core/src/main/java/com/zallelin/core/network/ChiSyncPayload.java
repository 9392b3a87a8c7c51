/*
 * Payload that carries a Chi snapshot: current and max Chi as floats, the element string and the
 * flash and hasWater flags. The five-field composite codec writes and reads them in the order
 * listed.
 */
package com.zallelin.core.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Syncs Chi and max Chi, the element, and the flash and water flags. */
public record ChiSyncPayload(float chi, float maxChi, String element, boolean flash, boolean hasWater)
        implements CustomPacketPayload {
    public static final Type<ChiSyncPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("fractal-bending-core", "chi_sync")
    );
    /**
     * Decoding reads the five values back in this order and passes them to the record constructor.
     * The two floats and the two booleans share types, so reordering them would compile but mix up
     * the values.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChiSyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, ChiSyncPayload::chi,
            ByteBufCodecs.FLOAT, ChiSyncPayload::maxChi,
            ByteBufCodecs.STRING_UTF8, ChiSyncPayload::element,
            ByteBufCodecs.BOOL, ChiSyncPayload::flash,
            ByteBufCodecs.BOOL, ChiSyncPayload::hasWater,
            ChiSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
