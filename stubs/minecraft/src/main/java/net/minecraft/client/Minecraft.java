/* Stand-in for Minecraft: the client, with its player, font, mouse, screen and window. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.PrintStream;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Gui gui;
    private final Window window = new Window();

    public Minecraft(PrintStream out) {
        this.gui = new Gui(out);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }
}
