package com.zallelin.core;

import com.zallelin.core.api.AbilityRegistry;
import com.zallelin.core.command.BendingCommand;
import com.zallelin.core.model.BendingUser;
import com.zallelin.core.network.AttackHeldPayload;
import com.zallelin.core.network.ChiSyncPayload;
import com.zallelin.core.network.StatActionPayload;
import com.zallelin.core.network.StatSyncPayload;
import com.zallelin.core.storage.BendingUserStore;

import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/** The mod's start: payloads, the /b command, saved player data and the per-tick bending loop. */
public final class ZalleLinCore implements ModInitializer {
    public static final String MOD_ID = "fractal-bending-core";
    private static final int SAVE_INTERVAL_TICKS = 200;
    private static final AbilityRegistry REGISTRY = new AbilityRegistry();
    private static Path storeFile;

    /** The abilities the element mods register. */
    public static AbilityRegistry registry() {
        return REGISTRY;
    }

    public static BendingUser user(ServerPlayer player) {
        return BendingUserStore.get(player.getUUID());
    }

    /** Sends the player's points, element, XP and awareness to their client. */
    public static void sendStatSync(ServerPlayer player, BendingUser user) {
        ServerPlayNetworking.send(player, new StatSyncPayload(user.statPointsString(), user.earnedStatPoints(),
                user.availableStatPoints(), user.element(), user.waterXP(), user.fireXP(), user.earthXP(),
                user.airXP(), user.awareness()));
    }

    @Override
    public void onInitialize() {
        PayloadTypeRegistry.playS2C().register(ChiSyncPayload.TYPE, ChiSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StatSyncPayload.TYPE, StatSyncPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(StatActionPayload.TYPE, StatActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(AttackHeldPayload.TYPE, AttackHeldPayload.CODEC);

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                BendingCommand.register(dispatcher));

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            storeFile = server.getWorldPath(LevelResource.ROOT).resolve(MOD_ID).resolve("players.properties");
            BendingUserStore.load(storeFile);
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> BendingUserStore.save(storeFile));
        ServerTickEvents.END_SERVER_TICK.register(ZalleLinCore::tick);

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            sendStatSync(player, user(player));
        });
    }

    private static void tick(MinecraftServer server) {
        if (server.getTickCount() % SAVE_INTERVAL_TICKS == 0) BendingUserStore.save(storeFile);
    }
}
