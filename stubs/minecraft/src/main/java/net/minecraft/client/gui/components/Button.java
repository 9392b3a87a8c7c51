/* Stand-in for Minecraft: a clickable button with a label, an active flag and a tooltip. */
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Button {
    public boolean active = true;
    private final Component message;
    private final OnPress onPress;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private Tooltip tooltip;

    private Button(Component message, OnPress onPress, int x, int y, int width, int height) {
        this.message = message;
        this.onPress = onPress;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        // Only the bounds are tested here; Minecraft's widgets also answer false while inactive or
        // hidden.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        boolean hovered = active && isMouseOver(mouseX, mouseY);
        // Flat colour fills stand in for the sprite textures Minecraft draws buttons with.
        graphics.fill(x, y, x + width, y + height, !active ? 0xFF2A2A30 : hovered ? 0xFF5A5A8C : 0xFF3E3E4C);
        graphics.outline(x, y, width, height, hovered ? 0xFFFFFFFF : 0xFF000000);
        graphics.centeredText(font, message.getString(), x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** Draws the tooltip beside the pointer while it is over this button. */
    public void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (tooltip == null || !isMouseOver(mouseX, mouseY)) return;
        String text = tooltip.message.getString();
        int width = Minecraft.getInstance().font.width(text);
        graphics.fill(mouseX + 10, mouseY - 14, mouseX + 18 + width, mouseY - 1, 0xF0100010);
        graphics.outline(mouseX + 10, mouseY - 14, width + 8, 13, 0xFF5000FF);
        graphics.text(Minecraft.getInstance().font, text, mouseX + 14, mouseY - 11, 0xFFFFFFFF);
    }

    /** Presses the button when it is active and under the pointer. */
    public boolean mouseClicked(MouseButtonEvent event) {
        // Any mouse button presses it, and no click sound plays, unlike Minecraft, which accepts
        // only the left button by default and plays a sound.
        if (!active || !isMouseOver(event.x(), event.y())) return false;
        onPress.onPress(this);
        return true;
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(message, onPress, x, y, width, height);
        }
    }
}
