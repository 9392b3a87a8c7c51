/*
 * Plays the same kind of Game with the elements mod loaded and checks the HUD, the stat allocation
 * screen, the level thresholds, saving and casting. One test presses a real key through the
 * xdotool program and so needs the game window on a display. Screen texts are read after ticks, as
 * clicks take effect only when the game advances.
 */
package com.zallelin.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallelin.core.model.BendingUser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The 002 variant: 002_core's five classes over 001_core, with the element stand-in, played through the runner. */
class Variant002Test {
    @TempDir
    Path world;

    @Test
    void hudPromptsThenShowsAPurpleChiBarWithoutAnXpBar() {
        // The prompt still shows with no element; once water is chosen the HUD has chi and key
        // hints but no Lv line, and the bar's first pixel has a fixed colour.
        try (Game game = new Game(world, "join Steve", "tick")) {
            assertTrue(game.texts().contains("/b choose (water/earth/fire/air)"));
            game.play("/b choose water", "tick 2");
            assertTrue(game.texts().containsAll(List.of("CHI 100/100", "X", "~")), game.texts().toString());
            assertFalse(game.texts().stream().anyMatch(text -> text.startsWith("Lv ")));
            assertEquals(0xFF8B75D7, game.pixel(585, 488));
        }
    }

    @Test
    void xPressedInTheWindowOpensTheScreenUnlessSneaking() throws Exception {
        try (Game game = new Game(world, "join Steve", "/b choose fire", "tick 2", "sneak on")) {
            // Moves the pointer to 100,100 and holds X down through xdotool while Steve sneaks.
            xdotool("mousemove", "100", "100", "keydown", "x");
            try {
                // While sneaking, the held X opens nothing; once sneaking stops, the still-held
                // key opens the screen within two ticks.
                assertEquals("", game.play("tick 2"));
                assertEquals("[screen] ElementalStatScreen\n", game.play("sneak off", "tick 2"));
            } finally {
                // Releasing X in finally keeps a failed assertion from leaving the key held down.
                xdotool("keyup", "x");
            }
        }
    }

    /**
     * Runs xdotool with the given arguments, sharing this process's console, and fails unless it
     * exits with 0.
     */
    private static void xdotool(String... arguments) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of("xdotool"));
        command.addAll(List.of(arguments));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @Test
    void statScreenLearnsOwnTreesByTabAndRefundsAtOnce() {
        // Two level commands bring fire to MASTERED and 6 points, and the click at 700,490 opens
        // the screen during startup, as game.started shows.
        try (Game game = new Game(world, "join Steve op", "/b choose fire", "/b adminaddleveltest", "/b adminaddleveltest",
                "tick 2", "mouse 700 490 down", "tick", "mouse 700 490 up", "tick")) {
            assertTrue(game.started.contains("[screen] ElementalStatScreen"));
            // A + prefix marks a node that can be allocated and ✗ one whose previous node is
            // missing, so the regen node appears only with ✗.
            assertTrue(game.texts().containsAll(List.of("STAT ALLOCATION", "Fire Bending", "Points: 6 / 6 earned",
                    "Chi Mastery", "Damage Mastery", "Universal", "Inner Flame", "+ +30 Max Chi", "✗ +0.5 Chi Regen/s",
                    "MASTERED", "1728000 XP", "DMG x2.00  RNG x1.30", "Level 0", "0 XP / 161", "Awareness: 0")), game.texts().toString());
            assertFalse(game.texts().contains("+ +0.5 Chi Regen/s"), "previous node not learned");
            DrawnText awareness = game.text("Awareness: 0");
            // Scans the 40 by 9 pixel area at the awareness text's position, column i % 40 and row
            // i / 40, for one pixel of that colour; a button drawn over the line would leave none.
            assertTrue(IntStream.range(0, 9 * 40).anyMatch(i -> game.pixel(awareness.x() + i % 40, awareness.y() + i / 40) == 0xFFC89BEF),
                    "the awareness line is not painted over by the bottom buttons");

            // Allocation happens on the + click: 5 of 6 points left and Max Chi at rank 1 of 3.
            game.click("+ +30 Max Chi");
            game.play("tick");
            assertTrue(game.texts().containsAll(List.of("Points: 5 / 6 earned", "✓ Max Chi (1/3)")), game.texts().toString());
            game.click("Universal");
            game.play("tick");
            assertTrue(game.texts().containsAll(List.of("Agility", "Durability", "Stealth", "+ +5% Move Speed")));
            // The move-speed point and the element reset go in without a tick between; resetting
            // fire refunds only Max Chi, so 6 − 1 − 1 + 1 = 5.
            game.click("+ +5% Move Speed");
            game.click("Reset Element");
            game.play("tick");
            assertTrue(game.texts().contains("Points: 5 / 6 earned"), "the universal point stays");
            // Reset All returns every point: 6 of 6.
            game.click("Reset All");
            game.play("tick");
            assertTrue(game.texts().contains("Points: 6 / 6 earned"));

            // ▶ moves to the water tree, shown as viewing only, with no + buttons.
            game.click("▶");
            game.play("tick");
            assertTrue(game.texts().contains("Water Bending (Viewing)"));
            assertFalse(game.texts().stream().anyMatch(text -> text.startsWith("+ ")), "no + buttons on another element");
            assertEquals("[screen] closed\n", game.click("Close"));
        }
    }

    @Test
    void levelsEndAtMasteredAndAllocationNeedsOnlyAPointAndThePreviousNode() {
        try (Game game = new Game(world, "join Steve op")) {
            // Five levels reach Level 5 at 72000 XP and one more reaches MASTERED at 1728000,
            // after which the command refuses.
            assertEquals("[Steve] Added 5 firebending levels (now Level 5 with 72000 XP).\n", game.play("/b adminaddleveltest"));
            assertEquals("[Steve] Added 1 firebending levels (now MASTERED with 1728000 XP).\n", game.play("/b adminaddleveltest"));
            assertEquals("[Steve] Firebending is already at max level.\n", game.play("/b adminaddleveltest"));
        }
        BendingUser master = new BendingUser(UUID.randomUUID());
        // Four mastered elements earn 4 × 6 = 24 points, with the fifth value 0.
        master.setXPStats(1728000, 1728000, 1728000, 1728000, 0);
        assertEquals(24, master.earnedStatPoints());

        BendingUser user = new BendingUser(UUID.randomUUID());
        user.element("fire");
        // 6001 fire XP earns four points here. Three ranks of water_chi.0 and one of water_chi.1
        // succeed and the fifth allocation finds none, even though the element is fire and no
        // level is checked.
        user.setXPStats(0, 6001, 0, 0, 0);
        assertFalse(user.allocatePoint("water_chi.1"), "previous node missing");
        for (int tier = 1; tier <= 3; tier++) assertTrue(user.allocatePoint("water_chi.0"), "any tree, no level gate");
        assertFalse(user.allocatePoint("water_chi.0"), "node at max tiers");
        assertTrue(user.allocatePoint("water_chi.1"));
        assertFalse(user.allocatePoint("water_chi.2"), "no point left");
    }

    @Test
    void commandsShiftCastsAndChiTreeRegenWorkButPunchesCastNothing() {
        try (Game game = new Game(world, "join Steve op", "/b choose water", "/b adminaddleveltest", "tick 2")) {
            // The elements mod is loaded, water's slot 2 is Water Shield, and a slot 1 punch
            // produces no output.
            assertTrue(game.started.contains("[loader] fractal-bending-elements main com.zallelin.elements.ElementMods"));
            assertTrue(game.play("/b help water").contains("[Steve] 2. Water Shield - "));
            assertEquals("", game.play("slot 1", "mouse 10 10 down", "tick", "mouse 10 10 up", "tick"));

            // Learning +30 Max Chi and +0.5 Chi Regen/s raises the maximum to 130 while chi stays
            // at 100.
            game.play("mouse 700 490 down", "tick", "mouse 700 490 up", "tick");
            game.click("+ +30 Max Chi");
            game.play("tick");
            game.click("Chi Mastery");
            game.play("tick");
            game.click("+ +0.5 Chi Regen/s");
            game.click("Close");
            game.play("tick 2");
            assertTrue(game.texts().contains("CHI 100/130"), game.texts().toString());

            // 240 ticks fill the 30 missing chi; the shift tap then prints the Water Shield cast,
            // and 121 after 40 more ticks reflects 3 a second once the pause ends.
            game.play("tick 240");
            assertEquals("[Steve] Water Shield: SHIFT_TAP\n", game.play("slot 2", "sneak on", "tick 3", "sneak off", "tick"));
            game.play("tick 40");
            assertTrue(game.texts().contains("CHI 121/130"), "3 a second after the pause: " + game.texts());
        }
    }

    @Test
    void savedDataSurvivesARestart() throws IOException {
        try (Game game = new Game(world, "join Steve op", "/b choose earth", "/b adminaddleveltest", "quit")) {
            assertTrue(Files.readString(world.resolve("fractal-bending-core/players.properties")).contains("=earth"));
        }
        try (Game game = new Game(world, "join Steve")) {
            // The restart reads back fire at Level 5, with 1728000 as the next threshold.
            assertTrue(game.play("/b levels").contains("[Steve] Fire: Level 5 | 72000 XP (next: 1728000)"));
        }
    }
}
