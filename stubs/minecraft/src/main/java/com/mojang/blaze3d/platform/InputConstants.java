/* Stand-in for Minecraft: key codes (26.2 uses SDL scancodes) and the state of the keyboard. */
package com.mojang.blaze3d.platform;

import net.minecraft.client.Minecraft;

public final class InputConstants {
    public static final int KEY_X = 27;

    private InputConstants() {
    }

    public static boolean isKeyDown(int key) {
        return Minecraft.getInstance().getWindow().isKeyDown(key);
    }
}
