/*
 * Payload that pairs an action string with a tree id, both sent as UTF-8 strings. The meaning of
 * each action is left to the code that handles the payload.
 */
package com.zallelin.core.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Carries a stat action together with the id of the tree it applies to.
 */
public record StatActionPayload(String action, String treeId) implements CustomPacketPayload {

    public static final Type<StatActionPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("fractal-bending-core", "stat_action"));

    /**
     * The action goes on the wire first, then the treeId. Decoding feeds them to the constructor
     * in that same order, so swapping these two string lines would silently swap the fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StatActionPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, StatActionPayload::action,
            ByteBufCodecs.STRING_UTF8, StatActionPayload::treeId,
            StatActionPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
