/* Stand-in for Minecraft: this client's own player, the same person as its player on the integrated server. */
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public boolean isShiftKeyDown() {
        return serverPlayer.isShiftKeyDown();
    }

    /** Stand-in only: the same player on the server. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }
}
