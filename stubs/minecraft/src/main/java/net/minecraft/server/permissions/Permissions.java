/* Stand-in for Minecraft: the permissions the game knows. */
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_MODERATOR = new Permission() {
    };

    private Permissions() {
    }
}
