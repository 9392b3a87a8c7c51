/* Stand-in for Minecraft: frame timing handed to HUD elements. */
package net.minecraft.client;

public interface DeltaTracker {
}
