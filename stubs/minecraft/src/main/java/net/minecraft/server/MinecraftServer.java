/* Stand-in for Minecraft: the server, with its players, tick count, world folder and console. */
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path world;
    private final PrintStream out;
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);
    private int tickCount;

    public MinecraftServer(Path world, PrintStream out) {
        this.world = world;
        this.out = out;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Path getWorldPath(LevelResource resource) {
        return world.resolve(resource.id()).normalize();
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /**
     * A tick here only increments the count and fires END_SERVER_TICK; Minecraft's tick also fires
     * START_SERVER_TICK first and runs the worlds, players and network.
     */
    public void tickServer() {
        tickCount++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** The console, which may use every command. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, permission -> true);
    }

    public void sendSystemMessage(Component message) {
        print("console", message);
    }

    /** Prints a chat line as "[NAME] text", each clickable part followed by its click event. */
    public void print(String name, Component message) {
        out.println("[" + name + "] " + chatText(message));
    }

    private static String chatText(Component part) {
        StringBuilder text = new StringBuilder(part.getContents());
        for (Component sibling : part.getSiblings()) text.append(chatText(sibling));
        if (part.getStyle().clickEvent() != null) text.append(' ').append(part.getStyle().clickEvent());
        return text.toString();
    }
}
