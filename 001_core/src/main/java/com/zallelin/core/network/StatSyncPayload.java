/*
 * Payload that syncs a player's stat state in one packet: a CSV of stat points, earned and
 * available point counts, the element, four per-element XP floats and awareness. The nine-field
 * composite codec writes and reads them in declaration order.
 */
package com.zallelin.core.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Syncs stat state: stat points as CSV, earned and available points, the element,
 * the per-element XP values and awareness.
 */
public record StatSyncPayload(
        String statPointsCsv,
        int earnedPoints,
        int availablePoints,
        String element,
        float waterXP,
        float fireXP,
        float earthXP,
        float airXP,
        float awareness
) implements CustomPacketPayload {

    public static final Type<StatSyncPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("fractal-bending-core", "stat_sync"));

    /**
     * The point counts use VAR_INT, so small non-negative numbers take one or two bytes, while
     * negatives take the full five. Each float takes four bytes. The five floats share one type,
     * so listing them out of record order would compile but swap values on decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StatSyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, StatSyncPayload::statPointsCsv,
            ByteBufCodecs.VAR_INT,     StatSyncPayload::earnedPoints,
            ByteBufCodecs.VAR_INT,     StatSyncPayload::availablePoints,
            ByteBufCodecs.STRING_UTF8, StatSyncPayload::element,
            ByteBufCodecs.FLOAT,       StatSyncPayload::waterXP,
            ByteBufCodecs.FLOAT,       StatSyncPayload::fireXP,
            ByteBufCodecs.FLOAT,       StatSyncPayload::earthXP,
            ByteBufCodecs.FLOAT,       StatSyncPayload::airXP,
            ByteBufCodecs.FLOAT,       StatSyncPayload::awareness,
            StatSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
