/* Stand-in for Minecraft: a player's inventory, here only its selected hotbar slot (0-8). */
package net.minecraft.world.entity.player;

public class Inventory {
    private int selected;

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        // Any int is stored here; Minecraft throws for a slot outside 0-8.
        selected = slot;
    }
}
