/* Stand-in for Minecraft: a player on the server, with an offline-mode UUID from the name. */
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;

public class ServerPlayer {
    private final MinecraftServer server;
    private final String name;
    private final UUID uuid;
    private final boolean op;
    private final Inventory inventory = new Inventory();
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private float health = 20.0F;
    private boolean shiftKeyDown;

    public ServerPlayer(MinecraftServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
        // The UUID is always the offline-mode one made from the name, whereas a real player takes
        // it from its game profile.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public ServerLevel level() {
        return server.overworld();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public float getMaxHealth() {
        return (float) getAttribute(Attributes.MAX_HEALTH).getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public void sendSystemMessage(Component message) {
        server.print(name, message);
    }

    /** An op may use moderator commands. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permission -> op && permission == Permissions.COMMANDS_MODERATOR);
    }
}
