/* Stand-in for Minecraft: chat colours. */
package net.minecraft;

public enum ChatFormatting {
    DARK_RED, RED, GOLD, YELLOW, GREEN, AQUA, LIGHT_PURPLE, WHITE, GRAY, DARK_GRAY
}
