package com.zallelin.core.api;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

public interface BendingAbility {
    String element();

    int slot();

    String name();

    String usage();

    Set<Activation> activations();

    void execute(BendingContext context);

    /** Chi cost to cast once. */
    default float chiCost() {
        return 12.0f;
    }

    /** Whether this ability responds to the given activation. */
    default boolean supports(ServerPlayer player, Activation activation) {
        return activations().contains(activation);
    }
}
