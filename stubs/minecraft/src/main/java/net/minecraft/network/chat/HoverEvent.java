/* Stand-in for Minecraft: what hovering over a chat part shows. */
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
