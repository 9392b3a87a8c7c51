/*
 * Payload that reports whether the attack input is held, sent as a single boolean under the
 * attack_held id.
 */
package com.zallelin.core.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Carries whether the attack input is being held. */
public record AttackHeldPayload(boolean held) implements CustomPacketPayload {
    /**
     * The namespace and path form the id that links this payload type to its codec. Both sides
     * must use this exact id.
     */
    public static final Type<AttackHeldPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("fractal-bending-core", "attack_held")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, AttackHeldPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, AttackHeldPayload::held,
            AttackHeldPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Every instance returns the same shared TYPE, so all attack-held packets report one id.
        return TYPE;
    }
}
