/* Stand-in for Minecraft: the game window, a real GLFW window (960x540, GUI scale 1) whose GL context is current on the client thread; also holds the stand-in keyboard. */
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

public final class Window {
    private static final int WIDTH = 960;
    private static final int HEIGHT = 540;
    private final long handle;
    private final Set<Integer> keysDown = new HashSet<>();

    public Window() {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start: is there an X display (xvfb-run -a)?");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        handle = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "Minecraft 26.x (stand-in)", 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("GLFW could not open the window");
        GLFW.glfwMakeContextCurrent(handle);
    }

    public double getGuiScale() {
        return 1.0;
    }

    public int getGuiScaledWidth() {
        return WIDTH;
    }

    public int getGuiScaledHeight() {
        return HEIGHT;
    }

    /** Reads what X sent the window since the last poll. */
    public void pollEvents() {
        GLFW.glfwPollEvents();
    }

    public void close() {
        GLFW.glfwDestroyWindow(handle);
    }

    boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }

    /** Stand-in only: presses or releases a key on the stand-in keyboard. */
    public void setKeyDown(int key, boolean down) {
        if (down) keysDown.add(key);
        else keysDown.remove(key);
    }
}
