/*
 * Drives a running Game through scripted input (joins, chat commands, hotbar slots, mouse, sneak
 * and ticks) and checks two things: the casts TestElements recorded and the chi label the HUD
 * draws. Each test builds its own Game over a fresh temporary world and closes it with
 * try-with-resources. CASTS is cleared when the game's mods initialise, so each list counts only
 * that test's casts.
 */
package com.zallelin.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Casting from the hotbar with punches, shift and ticks, and the chi the HUD shows, played as Steve. */
class AbilitiesTest {
    private static final String PUNCH = "mouse 10 10 down";
    private static final String LET_GO = "mouse 10 10 up";

    @TempDir
    Path world;

    /**
     * Steve joins as op so /b adminaddleveltest works later, chooses water and selects slot 1, the
     * punch ability; one tick runs before any test input.
     */
    private Game waterbender() {
        return new Game(world, "join Steve op", "/b choose water", "slot 1", "tick");
    }

    /**
     * Takes the first drawn text starting with "CHI "; orElseThrow fails the test if the HUD drew
     * no chi label.
     */
    private static String chiLabel(Game game) {
        return game.texts().stream().filter(text -> text.startsWith("CHI ")).findFirst().orElseThrow();
    }

    @Test
    void punchCastsSlotOneAndSpendsChiForXp() {
        try (Game game = waterbender()) {
            // One punch casts slot 1 for 12 chi, so the label drops from 100 to 88, and water
            // gains the 1 XP the levels line reports.
            game.play(PUNCH, "tick", LET_GO, "tick");
            assertEquals(List.of("Steve water 1 PUNCH"), TestElements.CASTS);
            assertEquals("CHI 88/100", chiLabel(game));
            assertTrue(game.play("/b levels").contains("Water: Initiate | 1 XP (next: 200)"));
        }
    }

    @Test
    void shiftTapsHoldsAndReleasesSlotTwoAndPunchesWhileSneaking() {
        try (Game game = waterbender()) {
            // A three-tick sneak is a tap, twelve ticks bring a hold, and letting go after the
            // hold gives the release; a punch while sneaking on slot 1 is a SHIFT_PUNCH, not a
            // PUNCH.
            game.play("slot 2", "sneak on", "tick 3", "sneak off", "tick");
            game.play("sneak on", "tick 12");
            game.play("sneak off", "tick");
            game.play("slot 1", "sneak on", PUNCH, "tick", LET_GO, "sneak off");
            assertEquals(List.of("Steve water 2 SHIFT_TAP", "Steve water 2 SHIFT_HOLD", "Steve water 2 SHIFT_RELEASE",
                    "Steve water 1 SHIFT_PUNCH"), TestElements.CASTS);
        }
    }

    @Test
    void tickAbilityCastsEveryTickForOneChi() {
        // Air's slot 3 casts on every tick while selected, three TICK casts in three ticks at 1
        // chi each.
        try (Game game = new Game(world, "join Steve", "/b choose air", "slot 3", "tick 3")) {
            assertEquals(List.of("Steve air 3 TICK", "Steve air 3 TICK", "Steve air 3 TICK"), TestElements.CASTS);
            game.play("tick");
            assertEquals("CHI 97/100", chiLabel(game));
        }
    }

    @Test
    void withTooLittleChiNothingIsCastAndTheLabelFlashesRed() {
        try (Game game = waterbender()) {
            // Eight punches cost 8 × 12 = 96 and leave 4; each round lasts two ticks, inside the
            // 20-tick pause after a cast, so nothing regenerates in between.
            for (int punch = 0; punch < 8; punch++) game.play(PUNCH, "tick", LET_GO, "tick");
            assertEquals("CHI 4/100", chiLabel(game));
            // The ninth punch needs 12 with only 4 left, so CASTS keeps 8 entries and the label
            // stays at 4 while it takes one of two colours.
            game.play(PUNCH, "tick", LET_GO, "tick");
            assertEquals(8, TestElements.CASTS.size());
            assertEquals("CHI 4/100", chiLabel(game));
            assertTrue(List.of(0xFFFF3333, 0xFFAA1111).contains(game.text("CHI 4/100").color()));
        }
    }

    @Test
    void chiPausesAfterCastingThenRegeneratesToTheLearnedMaximum() {
        try (Game game = waterbender()) {
            // Chi holds at 88 through 20 ticks; at 2.5 a second, 0.125 a tick, eight more ticks
            // add the first whole point.
            game.play(PUNCH, "tick", LET_GO, "tick 20");
            assertEquals("CHI 88/100", chiLabel(game), "paused for 20 ticks");
            game.play("tick 8");
            assertEquals("CHI 89/100", chiLabel(game), "2.5 a second");
            // 100 more ticks could add 12.5, past the maximum, so the label stops at 100/100.
            game.play("tick 100");
            assertEquals("CHI 100/100", chiLabel(game));

            // Five fire levels give skill points and X opens the mastery screen where Max Chi
            // raises the maximum to 130; the 30 missing chi need 240 ticks at 0.125, so 241 ticks
            // fill it.
            game.play("/b adminaddleveltest", "key x down", "tick", "key x up", "tick");
            learn(game, "> 1. Max Chi");
            game.play("tick 241");
            assertEquals("CHI 130/130", chiLabel(game));
            game.click("Stealth");
            game.play("tick");
            for (String node : List.of("> 1. +10% Sneak Speed", "2. +20% Sneak Speed", "3. Quiet Breath")) learn(game, node);
            game.click("Done");
            game.play(PUNCH, "tick", LET_GO, "tick 40");
            assertEquals("CHI 121/130", chiLabel(game), "3 a second after the pause");
        }
    }

    /**
     * Selects the node, waits a tick for the screen to show it, clicks Learn and waits two ticks
     * so the learned rank is in place before the next step.
     */
    private static void learn(Game game, String node) {
        game.click(node);
        game.play("tick");
        game.click("✦ LEARN • 1 POINT ✦");
        game.play("tick 2");
    }

    @Test
    void toggledOffPunchesCastNothingAndCostNothing() {
        try (Game game = waterbender()) {
            game.play("/b toggle", PUNCH, "tick", LET_GO, "tick");
            assertEquals(List.of(), TestElements.CASTS);
            assertEquals("CHI 100/100", chiLabel(game));
            // The second toggle turns bending back on, so only the later punch is recorded.
            game.play("/b toggle", PUNCH, "tick", LET_GO, "tick");
            assertEquals(List.of("Steve water 1 PUNCH"), TestElements.CASTS);
        }
    }
}
