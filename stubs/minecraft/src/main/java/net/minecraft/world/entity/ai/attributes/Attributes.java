/* Stand-in for Minecraft: the player attributes the mod changes, with the game's base values. */
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;

public class Attributes {
    /** Every attribute below, in order. */
    public static final List<Holder<Attribute>> ALL = new ArrayList<>();
    public static final Holder<Attribute> ARMOR = register("armor", 0.0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("armor_toughness", 0.0);
    public static final Holder<Attribute> JUMP_STRENGTH = register("jump_strength", 0.42);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("knockback_resistance", 0.0);
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", 20.0);
    /**
     * Holds the player's base speed; Minecraft registers this attribute with a default of 0.7 and
     * gives players 0.1 when they are created.
     */
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed", 0.1);
    public static final Holder<Attribute> SNEAKING_SPEED = register("sneaking_speed", 0.3);
    public static final Holder<Attribute> STEP_HEIGHT = register("step_height", 0.6);

    private static Holder<Attribute> register(String id, double defaultValue) {
        Holder<Attribute> holder = Holder.direct(new Attribute(id, defaultValue));
        ALL.add(holder);
        return holder;
    }
}
