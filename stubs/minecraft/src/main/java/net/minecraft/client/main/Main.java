/* Stand-in for Minecraft's launcher: loads the mods on the classpath, starts the client and the server on a
 * world folder, then plays lines of input (see the README) until "quit". */
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class Main {
    private static final DecimalFormat NUMBER = new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.ROOT));
    private final PrintStream out;
    private final Minecraft client;
    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private GuiGraphicsExtractor frame;
    private boolean running = true;

    public static void main(String[] args) throws IOException {
        // The first argument is taken as the world folder, unlike Minecraft's launcher, which
        // parses named options.
        Main game = new Main(Path.of(args.length > 0 ? args[0] : "run/world"), System.out);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && game.line(line); line = input.readLine()) {
            // each line is played as it comes
        }
        if (game.running) game.line("quit");
    }

    /** Loads every mod on the classpath, then starts the client and the server on the world folder. */
    public Main(Path world, PrintStream out) {
        this.out = out;
        Event.clearAll();
        PayloadTypeRegistry.clear();
        ServerPlayNetworking.clear();
        ClientPlayNetworking.clear();
        client = new Minecraft(out);
        List<JsonObject> mods = manifests();
        for (Object entrypoint : entrypoints(mods, "main")) ((ModInitializer) entrypoint).onInitialize();
        for (Object entrypoint : entrypoints(mods, "client")) ((ClientModInitializer) entrypoint).onInitializeClient();
        CommandRegistrationCallback.EVENT.invoker().register(commands, new CommandBuildContext() {
        }, Commands.CommandSelection.INTEGRATED);
        server = new MinecraftServer(world, out);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        out.println("[server] started on " + world);
        frame = newFrame();
    }

    private static List<JsonObject> manifests() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    private List<Object> entrypoints(List<JsonObject> mods, String kind) {
        List<Object> created = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(kind)) continue;
            for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
                try {
                    // Each entry must be a plain class name built through its no-argument
                    // constructor, unlike Fabric Loader, which also accepts object entries with a
                    // language adapter and method or field references.
                    created.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not create entrypoint " + name.getAsString(), e);
                }
                out.println("[loader] " + mod.get("id").getAsString() + " " + kind + " " + name.getAsString());
            }
        }
        return created;
    }

    /** Plays one line of input; false once the game has quit. */
    public boolean line(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
                case "as" -> command(player(words[1]).createCommandSourceStack(), line.trim().split("\\s+", 3)[2]);
                case "console" -> command(server.createCommandSourceStack(), line.trim().split("\\s+", 2)[1]);
                case "tick" -> {
                    for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) tick();
                }
                case "mouse" -> mouse(Integer.parseInt(words[1]), Integer.parseInt(words[2]), words.length > 3 ? words[3] : "");
                case "key" -> client.getWindow().setKeyDown(key(words[1]), words[2].equals("down"));
                case "sneak" -> player(null).setShiftKeyDown(words[1].equals("on"));
                case "slot" -> player(null).getInventory().setSelectedSlot(Integer.parseInt(words[1]) - 1);
                case "screenshot" -> screenshot(Path.of(words[1]));
                case "attributes" -> attributes(player(null));
                case "quit" -> quit();
                default -> command(player(null).createCommandSourceStack(), line.trim());
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            out.println("Bad line: " + line + " (" + e.getMessage() + ")");
        }
        return running;
    }

    /** Stand-in only: the frame drawn by the last tick. */
    public GuiGraphicsExtractor frame() {
        return frame;
    }

    private ServerPlayer player(String name) {
        LocalPlayer own = client.player;
        ServerPlayer player = name != null ? server.getPlayerList().getPlayerByName(name) : own != null ? own.serverPlayer() : null;
        if (player == null) throw new IllegalArgumentException(name == null ? "nobody has joined" : name + " has not joined");
        return player;
    }

    private void join(String name, boolean op) {
        ServerPlayer player = new ServerPlayer(server, name, op);
        server.getPlayerList().getPlayers().add(player);
        // Only the first player to join is bound to this client; later players exist only on the
        // server, so payloads sent to them reach nobody.
        if (client.player == null) client.player = new LocalPlayer(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerGamePacketListenerImpl(player), new PacketSender() {
        }, server);
    }

    private void command(CommandSourceStack source, String text) {
        if (!text.startsWith("/")) throw new IllegalArgumentException("unknown line; commands start with /");
        try {
            commands.execute(text.substring(1), source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    private GuiGraphicsExtractor newFrame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(client.getWindow().getGuiScaledWidth(), client.getWindow().getGuiScaledHeight());
        graphics.fillGradient(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xFF7FA6D9, 0xFF4F7A3A);
        return graphics;
    }

    /**
     * The payloads that reached the client, a frame (HUD, then the open screen), the client tick (listeners, then
     * the screen), then the server tick.
     */
    private void tick() {
        // One frame is drawn per tick, and the server ticks on this thread right after the client.
        // In Minecraft, frames are drawn apart from the 20-per-second tick and the integrated
        // server runs on its own thread.
        ClientPlayNetworking.handleReceived();
        frame = newFrame();
        HudElementRegistry.all().extractRenderState(frame, new DeltaTracker() {
        });
        double scale = client.getWindow().getGuiScale();
        Screen screen = client.gui.screen();
        if (screen != null) {
            screen.extractRenderState(frame, (int) (client.mouseHandler.xpos() / scale), (int) (client.mouseHandler.ypos() / scale), 0.0F);
        }
        client.getWindow().pollEvents();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        if (client.gui.screen() != null) client.gui.screen().tick();
        server.tickServer();
    }

    /** Moves the pointer to a GUI position; a press clicks the open screen, or else holds the left button in the world. */
    private void mouse(int x, int y, String button) {
        double scale = client.getWindow().getGuiScale();
        client.mouseHandler.setPosition(x * scale, y * scale);
        Screen screen = client.gui.screen();
        if (button.equals("down") && screen != null) screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
        else if (button.equals("down")) client.mouseHandler.setLeftPressed(true);
        else if (button.equals("up")) client.mouseHandler.setLeftPressed(false);
    }

    private static int key(String name) {
        if (!name.equalsIgnoreCase("x")) throw new IllegalArgumentException("the stand-in keyboard has only x");
        return InputConstants.KEY_X;
    }

    private void screenshot(Path file) {
        try {
            if (file.toAbsolutePath().getParent() != null) Files.createDirectories(file.toAbsolutePath().getParent());
            ImageIO.write(frame.image(), "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        out.println("[screenshot] " + file);
    }

    private void attributes(ServerPlayer player) {
        StringBuilder line = new StringBuilder("[attributes]");
        for (Holder<Attribute> attribute : Attributes.ALL) {
            line.append(' ').append(attribute.value().id()).append('=').append(NUMBER.format(player.getAttribute(attribute).getValue()));
        }
        out.println(line.append(" health=").append(NUMBER.format(player.getHealth())));
    }

    private void quit() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        client.getWindow().close();
        running = false;
        out.println("[server] stopped");
    }
}
