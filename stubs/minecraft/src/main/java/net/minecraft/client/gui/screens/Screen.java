/* Stand-in for Minecraft: a screen with its widgets, drawn after the HUD, clicked and ticked while open. */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    public int width;
    public int height;
    protected Font font;
    private final List<Button> widgets = new ArrayList<>();

    /**
     * The title is dropped here, unlike Minecraft's Screen, which keeps it for getTitle.
     */
    protected Screen(Component title) {
    }

    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        this.font = Minecraft.getInstance().font;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        widgets.clear();
        init();
    }

    protected <T extends Button> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (Button widget : widgets) widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        for (Button widget : widgets) widget.extractTooltip(graphics, mouseX, mouseY);
    }

    /** Presses the first widget under the pointer. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (Button widget : List.copyOf(widgets)) {
            if (widget.mouseClicked(event)) return true;
        }
        return false;
    }

    public void tick() {
    }

    public void onClose() {
        Minecraft.getInstance().gui.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }
}
