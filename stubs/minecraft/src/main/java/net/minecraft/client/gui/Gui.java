/* Stand-in for Minecraft: the open screen. */
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import java.io.PrintStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final PrintStream out;
    private Screen screen;

    public Gui(PrintStream out) {
        this.out = out;
    }

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        boolean wasOpen = this.screen != null;
        this.screen = screen;
        if (screen == null) {
            // The "[screen]" lines printed to out are stub-only; the game prints nothing when a
            // screen opens or closes.
            if (wasOpen) out.println("[screen] closed");
            return;
        }
        Window window = Minecraft.getInstance().getWindow();
        screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        out.println("[screen] " + screen.getClass().getSimpleName());
    }
}
