/* Stand-in for Minecraft: the pointer position in window pixels and the left button. */
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean isLeftPressed;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public boolean isLeftPressed() {
        return isLeftPressed;
    }

    /** Stand-in only: moves the pointer. */
    public void setPosition(double x, double y) {
        xpos = x;
        ypos = y;
    }

    /** Stand-in only: presses or releases the left button. */
    public void setLeftPressed(boolean pressed) {
        isLeftPressed = pressed;
    }
}
