/* Stand-in for Minecraft: who runs a command (a player or the console), its permissions and where its replies go. */
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final PermissionSet permissions;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, PermissionSet permissions) {
        this.server = server;
        this.player = player;
        this.permissions = permissions;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    /**
     * broadcastToAdmins is ignored in this stub: the message reaches only this source, whereas
     * Minecraft, when it is true, also tells other admins.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        send(Component.literal("").append(message).withStyle(ChatFormatting.RED));
    }

    private void send(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else server.sendSystemMessage(message);
    }
}
