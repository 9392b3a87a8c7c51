package com.zallelin.core.api;

import com.zallelin.core.model.BendingUser;

import net.minecraft.server.level.ServerPlayer;

/** What an ability needs to act: the player, their bending state and how it was activated. */
public record BendingContext(ServerPlayer player, BendingUser user, Activation activation) {
}
