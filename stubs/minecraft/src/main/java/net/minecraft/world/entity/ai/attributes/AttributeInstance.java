/* Stand-in for Minecraft: one attribute of a player, with its modifiers. */
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Holder<Attribute> attribute) {
        this.attribute = attribute;
    }

    public AttributeModifier getModifier(Identifier id) {
        return modifiers.get(id);
    }

    public boolean removeModifier(Identifier id) {
        return modifiers.remove(id) != null;
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
    }

    /** (base + added values) x (1 + added base multipliers). */
    public double getValue() {
        double added = 0.0;
        double multiplied = 0.0;
        // Here any other operation adds to the base multiplier and nothing is clamped; Minecraft
        // applies ADD_MULTIPLIED_TOTAL as its own factor and clamps to the attribute's range.
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE) added += modifier.amount();
            else multiplied += modifier.amount();
        }
        return (attribute.value().getDefaultValue() + added) * (1.0 + multiplied);
    }
}
