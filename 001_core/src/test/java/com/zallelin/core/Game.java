package com.zallelin.core;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.main.Main;

/** The game through the stand-in runner, played line by line as a player types them. */
final class Game implements AutoCloseable {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Main main;
    /** What starting the game and the first lines printed. */
    final String started;
    private int seen;
    private boolean running = true;

    Game(Path world, String... lines) {
        main = new Main(world, new PrintStream(printed, true, StandardCharsets.UTF_8));
        started = play(lines);
    }

    /** Plays the lines; returns what they printed. */
    String play(String... lines) {
        for (String line : lines) running = main.line(line);
        String all = printed.toString(StandardCharsets.UTF_8);
        String out = all.substring(seen);
        seen = all.length();
        return out;
    }

    /** The texts drawn on the last frame. */
    List<String> texts() {
        return main.frame().texts().stream().map(DrawnText::text).toList();
    }

    /** The first text drawn on the last frame that reads exactly so. */
    DrawnText text(String text) {
        return main.frame().texts().stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow(
                () -> new AssertionError("No text '" + text + "' in " + texts()));
    }

    /** Clicks the button whose label was drawn on the last frame. */
    String click(String label) {
        DrawnText text = text(label);
        String at = "mouse " + (text.x() + 1) + " " + (text.y() + 4);
        return play(at + " down", at + " up");
    }

    int pixel(int x, int y) {
        return main.frame().image().getRGB(x, y);
    }

    @Override
    public void close() {
        if (running) play("quit");
    }
}
