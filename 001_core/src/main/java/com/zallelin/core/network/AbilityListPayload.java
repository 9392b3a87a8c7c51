/*
 * Network payload that sends an element name and its abilities packed into one comma-joined
 * string. The codec writes both values as UTF-8 strings, and abilities() splits the second one
 * back into a list on the receiving side.
 */
package com.zallelin.core.network;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Carries an element and its abilities as a comma-separated list. */
public record AbilityListPayload(String element, String abilitiesCsv) implements CustomPacketPayload {
    public static final Type<AbilityListPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("fractal-bending-core", "ability_list")
    );
    /**
     * Wire order is element then the list string. Both are strings, so swapping the two lines
     * would still compile but would swap the values on decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AbilityListPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, AbilityListPayload::element,
            ByteBufCodecs.STRING_UTF8, AbilityListPayload::abilitiesCsv,
            AbilityListPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public List<String> abilities() {
        // An empty string gives an empty list, not the one-element list [""] that split would
        // return. For example, "a,b" gives [a, b]. The list from Arrays.asList is fixed-size.
        return abilitiesCsv.isEmpty() ? List.of() : Arrays.asList(abilitiesCsv.split(","));
    }
}
