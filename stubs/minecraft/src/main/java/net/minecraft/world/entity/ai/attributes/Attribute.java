/* Stand-in for Minecraft: an attribute with its id and base value. */
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String id;
    private final double defaultValue;

    public Attribute(String id, double defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public String id() {
        return id;
    }

    public double getDefaultValue() {
        return defaultValue;
    }
}
