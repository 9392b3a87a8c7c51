/*
 * Types /b commands into a running Game as the op Steve, as Alex with "as Alex", or as the server
 * console with "console", and compares the returned chat. Each output line is prefixed with who
 * received it, and buttons appear as a bracketed label followed by braces holding the click
 * action. The first test reads game.started, the output the constructor's startup produced.
 */
package com.zallelin.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /b commands, typed as Steve (op) and Alex would. */
class CommandsTest {
    @TempDir
    Path world;

    private Game game() {
        return new Game(world, "join Steve op", "join Alex");
    }

    @Test
    void startLoadsEveryManifestThenStartsTheServer() {
        // The startup output must hold a loader line for each manifest entry point, main and
        // client, and end with the server start line naming the world folder.
        try (Game game = new Game(world)) {
            String started = game.started;
            assertTrue(started.contains("[loader] fractal-bending-core main com.zallelin.core.ZalleLinCore"), started);
            assertTrue(started.contains("[loader] fractal-bending-core client com.zallelin.core.client.ZalleLinCoreClient"), started);
            assertTrue(started.contains("[loader] fractal-bending-test-elements main com.zallelin.core.TestElements"), started);
            assertTrue(started.endsWith("[server] started on " + world + System.lineSeparator()), started);
        }
    }

    @Test
    void helpMenuListsElementsInOrderThenTheOtherButtons() {
        try (Game game = game()) {
            String help = game.play("/b help");
            // A bare /b prints the same menu as /b help.
            assertEquals(help, game.play("/b"));
            // Keeps only the indented button lines, so the assertion covers button order and
            // actions but not the surrounding text.
            String buttons = help.lines().filter(line -> line.startsWith("[Steve]   [")).reduce("", (a, b) -> a + b + "\n");
            // Element buttons run help for their element in water, earth, fire, air order; Duel
            // and Ranked Match only suggest their command with a trailing space, leaving the
            // opponent's name to be typed.
            assertEquals("""
                    [Steve]   [Water] {run /b help water}
                    [Steve]   [Earth] {run /b help earth}
                    [Steve]   [Fire] {run /b help fire}
                    [Steve]   [Air] {run /b help air}
                    [Steve]   [Choose Element] {run /b choose}
                    [Steve]   [Duel] {suggest /b duel }
                    [Steve]   [Ranked Match] {suggest /b rankedmatch }
                    [Steve]   [Cancel Duel] {run /b duelcancel}
                    [Steve]   [Scores] {run /b scores}
                    [Steve]   [Toggle Bending] {run /b toggle}
                    [Steve]   [Levels] {run /b levels}
                    """, buttons);
        }
    }

    @Test
    void helpForAnElementListsItsSlots() {
        try (Game game = game()) {
            // The slot list comes from the registered abilities: here the two that TestElements
            // registers for fire, each with its number, name and description. An element with none
            // gets a single notice.
            assertEquals("""
                    [Steve] fire abilities
                    [Steve] 1. fire 1 - test move 1
                    [Steve] 2. fire 2 - test move 2
                    """, game.play("/b help fire"));
            assertEquals("[Steve] No abilities registered for lava.\n", game.play("/b help lava"));
        }
    }

    @Test
    void chooseShowsTheMenuAndSetsTheElement() {
        try (Game game = game()) {
            assertTrue(game.play("/b choose").contains("""
                    [Steve]   [Water] {run /b choose water}
                    [Steve]   [Earth] {run /b choose earth}
                    [Steve]   [Fire] {run /b choose fire}
                    [Steve]   [Air] {run /b choose air}
                    """));
            // The element name is matched regardless of case: Water selects water.
            assertEquals("[Steve] You chose water bending.\n[Steve] Remember to use /b help for assistance!\n",
                    game.play("/b choose Water"));
            // An unknown element gets the usage line, the console is refused, and the choice shows
            // in the levels output as Water at Initiate.
            assertTrue(game.play("/b choose lava").startsWith("[Steve] Use /b choose <"));
            assertEquals("[console] Only players can choose bending.\n", game.play("console /b choose water"));
            assertTrue(game.play("/b levels").contains("Water: Initiate"));
        }
    }

    @Test
    void toggleSwitchesBendingOffAndOn() {
        try (Game game = game()) {
            assertEquals("[Steve] Bending disabled.\n", game.play("/b toggle"));
            assertEquals("[Steve] Bending enabled.\n", game.play("/b toggle"));
        }
    }

    @Test
    void levelsShowsEachElementForYouOrAnotherPlayer() {
        try (Game game = game()) {
            // Levels lists Water, Fire, Earth, Air, an order that differs from the help menu. Each
            // element starts at Initiate with 0 XP, 200 to the next level, damage x0.50 and range
            // x1.00, followed by Awareness.
            assertEquals("""
                    [Steve] === Levels for Steve ===
                    [Steve] Water: Initiate | 0 XP (next: 200) | DMG x0.50 | RNG x1.00
                    [Steve] Fire: Initiate | 0 XP (next: 200) | DMG x0.50 | RNG x1.00
                    [Steve] Earth: Initiate | 0 XP (next: 200) | DMG x0.50 | RNG x1.00
                    [Steve] Air: Initiate | 0 XP (next: 200) | DMG x0.50 | RNG x1.00
                    [Steve] Awareness: 0
                    """, game.play("/b levels"));
            assertTrue(game.play("/b levels Alex").startsWith("[Steve] === Levels for Alex ==="));
            // Another player's name is accepted only when that player is online.
            assertEquals("[Steve] Player 'Nobody' is not online.\n", game.play("/b levels Nobody"));
        }
    }

    @Test
    void adminLevelTestIsForOpsAndStopsAtMastered() {
        try (Game game = game()) {
            // For Alex, who is not op, the command does not exist at all, so the reply is the
            // unknown-command error.
            assertTrue(game.play("as Alex /b adminaddleveltest").startsWith("[Alex] Unknown or incomplete command"));
            // Each call adds five fire levels: Initiate to Specialist at 4500 XP, then to Mastered
            // at 75000 XP, after which the command refuses.
            assertEquals("[Steve] Added 5 firebending levels (now Specialist with 4500 XP).\n", game.play("/b adminaddleveltest"));
            assertEquals("[Steve] Added 5 firebending levels (now Mastered with 75000 XP).\n", game.play("/b adminaddleveltest"));
            assertEquals("[Steve] Firebending is already at max level.\n", game.play("/b adminaddleveltest"));
        }
    }

    @Test
    void commandsThatNeedAPlayerOrAKnownWordAreRefused() {
        try (Game game = game()) {
            // Each player-only command refuses the console with its own wording.
            assertEquals("[console] Only players can check levels.\n", game.play("console /b levels"));
            assertEquals("[console] Only players can toggle bending.\n", game.play("console /b toggle"));
            assertEquals("[console] Only players can use this command.\n", game.play("console /b adminaddleveltest"));
            // Unknown words and extra arguments fail at parsing, and the error marks the failing
            // point with <--[HERE].
            assertEquals("[Steve] Unknown or incomplete command: b fly<--[HERE]\n", game.play("/b fly"));
            assertEquals("[Steve] Unknown or incomplete command: b help fire water<--[HERE]\n", game.play("/b help fire water"));
        }
    }
}
