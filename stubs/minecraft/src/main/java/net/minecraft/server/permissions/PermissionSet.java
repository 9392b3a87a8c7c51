/* Stand-in for Minecraft: the permissions a command source has. */
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(Permission permission);
}
