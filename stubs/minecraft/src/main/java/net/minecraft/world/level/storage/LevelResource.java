/* Stand-in for Minecraft: a place inside the world folder. */
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
