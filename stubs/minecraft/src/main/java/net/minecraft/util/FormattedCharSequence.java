/* Stand-in for Minecraft: a line of text ready to draw. */
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();
}
