/* Stand-in for Minecraft: a permission a command may require. */
package net.minecraft.server.permissions;

public interface Permission {
}
