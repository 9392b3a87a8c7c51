/*
 * Wires the bending rules into the Fabric server: payload types and receivers, command
 * registration, loading player data on start, and saving it every 200 ticks and on stop. Each
 * server tick, for each online player, sneaking becomes a tap, hold or release activation, then
 * the TICK activation runs, chi regenerates unless it was spent within the last 20 ticks, and a
 * chi sync goes to the client. Ticks, sneaking and attack-held payloads all reach abilities
 * through activate. activate picks the ability by element and selected hotbar slot, pays its chi
 * cost and runs it. After a cast, and after a stat change, BendingUserStore is marked dirty.
 */
package com.zallelin.core;

import com.zallelin.core.api.AbilityRegistry;
import com.zallelin.core.api.Activation;
import com.zallelin.core.api.BendingContext;
import com.zallelin.core.api.MasteryAttributes;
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
    /**
     * A save runs on each tick whose server tick count is a multiple of this, so every 10 seconds
     * at Minecraft's 20 ticks per second.
     */
    private static final int SAVE_INTERVAL_TICKS = 200;
    /** Sneaking this many ticks is a hold rather than a tap. */
    private static final int SHIFT_HOLD_TICKS = 10;
    /** Chi does not regenerate for this many ticks after it was spent. */
    private static final int REGEN_PAUSE_TICKS = 20;
    /**
     * Chi per second, split over 20 ticks in tick: with a bonus of 0.5, each tick adds (2.5 + 0.5)
     * / 20 = 0.15.
     */
    private static final float CHI_REGEN_PER_SEC = 2.5f;
    private static final AbilityRegistry REGISTRY = new AbilityRegistry();
    /**
     * Null until SERVER_STARTED sets it; the periodic save in tick and the save on stopping both
     * write to this path.
     */
    private static Path storeFile;

    /** The abilities the element mods register. */
    public static AbilityRegistry registry() {
        return REGISTRY;
    }

    /**
     * Players are looked up by UUID, so the same record follows a player across reconnects while
     * the store keeps it.
     */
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
        // Both sync payloads go from server to client, while stat actions and attack-held go from
        // client to server; Fabric needs a type registered before a receiver can be bound to it
        // below.
        PayloadTypeRegistry.playS2C().register(ChiSyncPayload.TYPE, ChiSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StatSyncPayload.TYPE, StatSyncPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(StatActionPayload.TYPE, StatActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(AttackHeldPayload.TYPE, AttackHeldPayload.CODEC);

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                BendingCommand.register(dispatcher));

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // The data lives in a folder named after MOD_ID under the world root, so each world
            // keeps its own players.properties.
            storeFile = server.getWorldPath(LevelResource.ROOT).resolve(MOD_ID).resolve("players.properties");
            BendingUserStore.load(storeFile);
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> BendingUserStore.save(storeFile));
        ServerTickEvents.END_SERVER_TICK.register(ZalleLinCore::tick);

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            // Attributes are applied before the stat sync, so the client gets the stats only after
            // their attribute effects are in place.
            MasteryAttributes.apply(player, user(player));
            sendStatSync(player, user(player));
        });
        ServerPlayNetworking.registerGlobalReceiver(StatActionPayload.TYPE, (payload, context) ->
                statAction(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(AttackHeldPayload.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            // Only the pressed state casts; while sneaking it counts as SHIFT_PUNCH, otherwise
            // PUNCH.
            if (payload.held()) activate(player, player.isShiftKeyDown() ? Activation.SHIFT_PUNCH : Activation.PUNCH);
        });
    }

    /** Learns or refunds skills for the mastery screen, then answers with the new stat state. */
    private static void statAction(ServerPlayer player, StatActionPayload payload) {
        BendingUser user = user(player);
        // A snapshot of the points string shows whether the action changed anything: an unknown
        // action, or an allocation that does nothing, leaves it equal and skips the save and the
        // attribute update.
        String before = user.statPointsString();
        switch (payload.action()) {
            case "allocate" -> user.allocatePoint(payload.treeId());
            case "reset" -> user.resetStatPoints();
            case "reset_element" -> user.resetStatPointsForElement(user.element());
            default -> { }
        }
        if (!before.equals(user.statPointsString())) {
            BendingUserStore.markDirty();
            MasteryAttributes.apply(player, user);
        }
        // The stat sync is sent even when nothing changed, so the client always gets an answer to
        // its action.
        sendStatSync(player, user);
    }

    private static void tick(MinecraftServer server) {
        long now = server.getTickCount();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            BendingUser user = user(player);
            // Sneak tracking runs before TICK, so a tap, hold or release activation fires ahead of
            // that tick's TICK activation.
            trackShift(player, user, now);
            activate(player, Activation.TICK);
            // Long.MIN_VALUE means chi was never spent, and checking for it keeps now -
            // lastSpentAt from overflowing. Chi spent at tick 100 pauses regeneration through tick
            // 120; it resumes at tick 121.
            boolean pausing = user.lastSpentAt() != Long.MIN_VALUE && now - user.lastSpentAt() <= REGEN_PAUSE_TICKS;
            if (!pausing) user.regenerateChi((CHI_REGEN_PER_SEC + user.chiRegenBonusPerSec()) / 20.0f);
            // The per-tick chi sync always sends false in the fourth field; activate sends true
            // there when a cast cannot be paid.
            ServerPlayNetworking.send(player, new ChiSyncPayload(user.chi(), user.effectiveMaxChi(), user.element(),
                    false, user.hasWater()));
        }
        if (now % SAVE_INTERVAL_TICKS == 0) BendingUserStore.save(storeFile);
    }

    /** Sneaking starts a hold; released before it fires it is a tap, after it a release. */
    private static void trackShift(ServerPlayer player, BendingUser user, long now) {
        if (player.isShiftKeyDown()) {
            // A negative start means the player was not sneaking; the first sneaking tick records
            // the tick it began.
            if (user.shiftStartedAt() < 0) user.shiftStartedAt(now);
            else if (now - user.shiftStartedAt() == SHIFT_HOLD_TICKS) activate(player, Activation.SHIFT_HOLD);
        } else if (user.shiftStartedAt() >= 0) {
            // Sneaking from tick 50 and released by tick 60 gives a tap (difference at most 10). A
            // release seen at tick 61 or later gives SHIFT_RELEASE, so every hold that fired
            // SHIFT_HOLD ends in a release.
            boolean held = now - user.shiftStartedAt() > SHIFT_HOLD_TICKS;
            // The start is cleared before the activation runs, so the next sneak is timed from
            // scratch.
            user.shiftStartedAt(-1L);
            activate(player, held ? Activation.SHIFT_RELEASE : Activation.SHIFT_TAP);
        }
    }

    /** Casts the ability in the selected hotbar slot if it answers the activation and the chi is there. */
    private static void activate(ServerPlayer player, Activation activation) {
        BendingUser user = user(player);
        if (!user.bendingEnabled() || user.element().isEmpty()) return;
        // Hotbar slots are 0-based, so abilities are looked up by 1-based slot number: the first
        // slot asks for ability 1.
        registry().ability(user.element(), player.getInventory().getSelectedSlot() + 1)
                .filter(ability -> ability.supports(player, activation))
                .ifPresent(ability -> {
                    if (user.spendChi(ability.chiCost())) {
                        // This tick feeds the regeneration pause in tick; only a paid cast records
                        // it.
                        user.lastSpentAt(player.level().getServer().getTickCount());
                        ability.execute(new BendingContext(player, user, activation));
                        BendingUserStore.markDirty();
                        sendStatSync(player, user);
                    } else {
                        // A cast the chi cannot pay runs nothing and saves nothing; it only sends
                        // this chi sync with the flag set to true.
                        ServerPlayNetworking.send(player, new ChiSyncPayload(user.chi(), user.effectiveMaxChi(),
                                user.element(), true, user.hasWater()));
                    }
                });
    }
}
