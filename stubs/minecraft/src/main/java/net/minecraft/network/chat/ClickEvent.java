/* Stand-in for Minecraft: what clicking a chat part does. */
package net.minecraft.network.chat;

public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {
        @Override
        public String toString() {
            return "{run " + command + "}";
        }
    }

    record SuggestCommand(String command) implements ClickEvent {
        @Override
        public String toString() {
            return "{suggest " + command + "}";
        }
    }
}
