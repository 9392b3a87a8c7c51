/*
 * Plays a Game and reads what was drawn: HUD texts and pixels, the mastery screen opened with X or
 * the HUD button, and the attribute values that learned nodes set. Each screen click is followed
 * by ticks before texts are read, because the drawn frame changes only as ticks pass. Learning
 * shows Updating... for one tick before the result appears.
 */
package com.zallelin.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The chi HUD, the mastery screen and the attributes learned skills set, played through the stand-in client. */
class MasteryTest {
    /** Where the HUD's chi bar starts on the 960x540 window. */
    private static final int BAR_X = 585;
    private static final int BAR_Y = 488;

    @TempDir
    Path world;

    @Test
    void hudWithoutAnElementPromptsToChoose() {
        try (Game game = new Game(world, "join Steve", "tick")) {
            // With no element the HUD draws only the choose prompt at y 490; its left edge plus 80
            // must lie within 60 pixels of 480, the middle of the 960-wide window.
            DrawnText prompt = game.text("/b choose (water/earth/fire/air)");
            assertEquals(490, prompt.y());
            assertTrue(Math.abs(prompt.x() + 80 - 480) < 60, "centred: " + prompt);
            assertFalse(game.texts().stream().anyMatch(t -> t.startsWith("CHI")));
        }
    }

    @Test
    void hudShowsChiAndXpBarsInTheElementColour() {
        try (Game game = new Game(world, "join Steve", "/b choose water", "tick 2")) {
            // Water's HUD shows the chi label, the level line, the X hint and a ~ mark; the bar's
            // first pixel and a pixel 50 right and 16 down have fixed colours.
            assertTrue(game.texts().containsAll(List.of("CHI 100/100", "Lv 0/10  •  Mastery [X]", "X", "~")), game.texts().toString());
            assertEquals(0xFF338CFF, game.pixel(BAR_X, BAR_Y));
            assertEquals(0xFF263447, game.pixel(BAR_X + 50, BAR_Y + 16));
            // Choosing fire changes the bar colour and removes the ~ mark.
            game.play("/b choose fire", "tick 2");
            assertEquals(0xFFFF4422, game.pixel(BAR_X, BAR_Y));
            assertFalse(game.texts().contains("~"));
        }
    }

    @Test
    void xKeyOrTheHudButtonOpensTheScreenOnceAnElementIsChosen() {
        // The first X press comes before any element is chosen, so the startup output has no
        // screen line.
        try (Game game = new Game(world, "join Steve", "key x down", "tick 2", "key x up")) {
            assertFalse(game.started.contains("[screen]"), "no element, no screen");
            game.play("/b choose fire", "tick", "sneak on", "key x down");
            // An empty tick output shows the press while sneaking opened nothing.
            assertEquals("", game.play("tick"), "not while sneaking");
            // Released, then pressed again while standing, X opens the screen and the output
            // reports it.
            assertEquals("[screen] ElementalStatScreen\n", game.play("key x up", "sneak off", "key x down", "tick", "key x up"));
            game.play("tick");
            assertEquals("[screen] closed\n", game.click("Done"));
            // A press and release at 700,490, on the HUD button, opens the same screen.
            assertEquals("[screen] ElementalStatScreen\n", game.play("mouse 700 490 down", "tick", "mouse 700 490 up"));
        }
    }

    /**
     * Steve, as op, picks fire and gains five fire levels and so five points, then opens the
     * mastery screen with X.
     */
    private static Game fireScreen(Path world) {
        return new Game(world, "join Steve op", "/b choose fire", "/b adminaddleveltest", "tick", "key x down", "tick 2", "key x up");
    }

    @Test
    void masteryScreenLearnsWithinItsGatesAndRefunds() {
        try (Game game = fireScreen(world)) {
            // Element tabs show the level out of 10, the fire trees and universal trees are
            // listed, the > prefix marks the selected first node, and the path names the open
            // tree.
            assertTrue(game.texts().containsAll(List.of("Water  0/10", "Fire  5/10", "Inner Flame", "Inferno", "Flamecraft",
                    "Agility", "Durability", "Stealth", "> 1. Max Chi", "5. Inner Peace", "ELEMENT / Inner Flame",
                    "5 points available")), game.texts().toString());
            // Selecting node 2 before node 1 shows the previous-skill message; node 4 shows its
            // level 7 requirement in the inactive button colour.
            game.click("2. +0.5 Chi Regen/s");
            game.play("tick");
            assertTrue(game.texts().contains("Learn previous skill first"));
            game.click("4. +1.0 Chi Regen/s");
            game.play("tick");
            assertEquals(0xFFA0A0A0, game.text("Requires level 7").color(), "an inactive Learn button");

            // Learning node 1 spends one point: rank 1 of 3, with 4 points left.
            game.click("1. Max Chi");
            game.play("tick");
            game.click("✦ LEARN • 1 POINT ✦");
            game.play("tick");
            assertTrue(game.texts().containsAll(List.of("Lv 0   •   Rank 1/3", "4 points available")), game.texts().toString());

            // On the water tab nothing can be learned while fire is the element; back on fire, the
            // refund asks for confirmation and then returns the point.
            game.click("Water  0/10");
            game.play("tick");
            assertTrue(game.texts().contains("Switch element to learn"));
            game.click("Fire  5/10");
            game.play("tick");
            game.click("Refund Fire");
            game.play("tick");
            game.click("Confirm refund");
            game.play("tick 2");
            assertTrue(game.texts().containsAll(List.of("Lv 0   •   Rank 0/3", "5 points available")), game.texts().toString());
            // click returns the output its press produced, here the screen closing.
            assertEquals("[screen] closed\n", game.click("Done"));
        }
    }

    @Test
    void learnedAgilityAndDurabilitySetAttributesUntilAllIsRefunded() {
        try (Game game = fireScreen(world)) {
            // The attributes output before learning shows max health 20 and speed 0.1.
            assertTrue(game.play("attributes").contains(" max_health=20 movement_speed=0.1 "));
            // Opening a tree selects its first node, so Learn takes the first node of Agility and
            // of Durability.
            for (String tree : List.of("Agility", "Durability")) {
                game.click(tree);
                game.play("tick");
                game.click("✦ LEARN • 1 POINT ✦");
                game.play("tick 2");
            }
            // Those two nodes raise health from 20 to 22 and speed from 0.1 to 0.105; refunding
            // all puts both back and returns the 5 points.
            assertTrue(game.play("attributes").contains(" max_health=22 movement_speed=0.105 "));
            game.click("Refund all skills");
            game.play("tick");
            game.click("Confirm refund all");
            game.play("tick 2");
            assertTrue(game.play("attributes").contains(" max_health=20 movement_speed=0.1 "));
            assertTrue(game.texts().contains("5 points available"));
        }
    }

    @Test
    void learnButtonSaysWhyItCannotLearn() {
        try (Game game = new Game(world, "join Steve op", "/b choose fire", "tick", "key x down", "tick 2", "key x up")) {
            // Without points the Learn button gives the reason instead of learning.
            assertTrue(game.texts().contains("Earn a skill point to learn"), game.texts().toString());
            game.play("/b adminaddleveltest", "tick 2");
            // Each Learn shows Updating... on the next tick; three ranks fill the node, and the
            // button then reads Fully learned.
            for (int rank = 1; rank <= 3; rank++) {
                game.click("✦ LEARN • 1 POINT ✦");
                game.play("tick");
                assertTrue(game.texts().contains("Updating..."));
                game.play("tick");
            }
            assertTrue(game.texts().contains("Fully learned"));
        }
    }
}
