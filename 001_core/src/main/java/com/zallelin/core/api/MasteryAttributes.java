/*
 * Reads each node in the agility, durability and sneak trees as 0 or 1, sums fixed per-node
 * weights into one amount per attribute, and passes it to set. set then adds, updates or removes a
 * single mastery modifier on that attribute, skipping it when nothing changed, so apply can be
 * called repeatedly. Health is clamped afterwards because a lower max health can leave current
 * health above it.
 */
package com.zallelin.core.api;

import com.zallelin.core.model.BendingUser;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Mirrors learned mastery into ordinary Minecraft attribute modifiers. */
public final class MasteryAttributes {
    /**
     * One shared identifier, so each attribute carries at most one mastery modifier, replaced in
     * place on each update.
     */
    private static final Identifier ID = Identifier.fromNamespaceAndPath("fractal-bending-core", "mastery");

    private MasteryAttributes() {}

    public static void apply(ServerPlayer player, BendingUser user) {
        set(player, Attributes.MOVEMENT_SPEED,
                rank(user, "agility", 0) * 0.05D + rank(user, "agility", 1) * 0.10D + rank(user, "agility", 2) * 0.15D,
                true);
        set(player, Attributes.JUMP_STRENGTH, rank(user, "agility", 3) * 0.10D, true);
        set(player, Attributes.STEP_HEIGHT, rank(user, "agility", 4) * 0.5D, false);

        set(player, Attributes.MAX_HEALTH,
                rank(user, "durability", 0) * 2.0D + rank(user, "durability", 1) * 4.0D, false);
        set(player, Attributes.ARMOR, rank(user, "durability", 2) * 2.0D, false);
        set(player, Attributes.ARMOR_TOUGHNESS, rank(user, "durability", 3) * 2.0D, false);
        set(player, Attributes.KNOCKBACK_RESISTANCE, rank(user, "durability", 4) * 0.20D, false);

        set(player, Attributes.SNEAKING_SPEED,
                rank(user, "sneak", 0) * 0.10D + rank(user, "sneak", 1) * 0.20D, true);
        // Clamp health down if max health dropped below it.
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
    }

    private static int rank(BendingUser user, String tree, int node) {
        // Any tier above zero counts as unlocked; higher tiers add nothing more here.
        return user.nodeTiers(tree, node) > 0 ? 1 : 0;
    }

    private static void set(ServerPlayer player, Holder<Attribute> attribute, double amount, boolean multiply) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) return;
        AttributeModifier existing = instance.getModifier(ID);
        // A zero total removes the modifier instead of keeping a zero-valued one.
        if (amount == 0.0D) {
            if (existing != null) instance.removeModifier(ID);
            return;
        }
        // Multiplied modifiers add a fraction of the base value; e.g. all three speed nodes give
        // 0.05 + 0.10 + 0.15 = +30% of base movement speed. The others add flat points, such as 2
        // + 4 = 6 extra max health.
        AttributeModifier.Operation operation = multiply
                ? AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                : AttributeModifier.Operation.ADD_VALUE;
        // Leaves a matching modifier alone, so an unchanged amount is not re-added on every call.
        if (existing != null && existing.amount() == amount && existing.operation() == operation) return;
        // A transient modifier is not saved with the player, so the bonuses last only while apply
        // keeps setting them.
        instance.addOrUpdateTransientModifier(new AttributeModifier(ID, amount, operation));
    }
}
