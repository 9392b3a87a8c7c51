/*
 * Checks BendingUser's chi arithmetic directly and, through a running Game, the element and
 * shift-timing rules that decide whether anything is cast.
 */
package com.zallelin.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallelin.core.model.BendingUser;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules casting rests on: chi costs and discounts, regeneration caps, and who may cast when. */
class ChiRulesTest {
    @TempDir
    Path world;

    @Test
    void spendChiTakesTheDiscountedCostGrantsXpOrChangesNothing() {
        BendingUser user = new BendingUser(UUID.randomUUID());
        user.element("water");
        // With water_chi.4 and sneak.3 learned the cost is multiplied by 0.8: 12 becomes 9.6,
        // leaving 90.4 chi, and the XP is 9.6 times XP_PER_CHI_SPENT.
        user.setStatPointsFromString("water_chi.4:1,sneak.3:1");
        assertTrue(user.spendChi(12.0f));
        assertEquals(100.0f - 12.0f * 0.8f, user.chi(), 1e-4);
        assertEquals(12.0f * 0.8f * BendingUser.XP_PER_CHI_SPENT, user.xp("water"), 1e-4);
        // Negative and NaN costs are refused, while a zero cost succeeds.
        assertFalse(user.spendChi(-1.0f));
        assertFalse(user.spendChi(Float.NaN));
        assertTrue(user.spendChi(0.0f));
        // Nine more spends of 9.6 bring 90.4 down to 4.0, which the next spend cannot cover.
        while (user.spendChi(12.0f)) {
            // spend down to what is left
        }
        float left = user.chi();
        float xp = user.xp("water");
        // A refused spend leaves both chi and XP exactly as they were.
        assertFalse(user.spendChi(12.0f));
        assertEquals(left, user.chi());
        assertEquals(xp, user.xp("water"));
    }

    @Test
    void regenerationStopsAtTheMaximumWithItsBonuses() {
        BendingUser user = new BendingUser(UUID.randomUUID());
        user.element("earth");
        user.setStatPointsFromString("earth_chi.0:3,earth_chi.1:1,earth_chi.2:1,earth_chi.3:1,sneak.2:1,sneak.4:1");
        // The six learned nodes lift the maximum from 100 to 270 and the regeneration bonus to 2 a
        // second.
        assertEquals(100 + 30 + 45 + 50 + 20 + 25, user.effectiveMaxChi());
        assertEquals(2.0f, user.chiRegenBonusPerSec());
        // A very large regeneration stops at the maximum, and a negative amount changes nothing.
        user.regenerateChi(1000.0f);
        assertEquals(270.0f, user.chi());
        user.regenerateChi(-5.0f);
        assertEquals(270.0f, user.chi());
    }

    @Test
    void withoutAnElementNothingIsCast() {
        // Punches and a long sneak with no element chosen record no cast.
        try (Game game = new Game(world, "join Steve", "mouse 10 10 down", "tick", "mouse 10 10 up", "sneak on", "tick 12", "sneak off", "tick")) {
            assertEquals(List.of(), TestElements.CASTS);
        }
    }

    @Test
    void holdFiresOnTheTenthTickAndOnlyAReleaseAfterItIsNotATap() {
        try (Game game = new Game(world, "join Steve", "/b choose fire", "slot 2")) {
            // Ten held ticks still end as a tap; only the eleventh tick brings the hold, and the
            // release that follows replaces the tap.
            game.play("sneak on", "tick 10", "sneak off", "tick");
            assertEquals(List.of("Steve fire 2 SHIFT_TAP"), TestElements.CASTS);
            game.play("sneak on", "tick 11", "sneak off", "tick 5");
            assertEquals(List.of("Steve fire 2 SHIFT_TAP", "Steve fire 2 SHIFT_HOLD", "Steve fire 2 SHIFT_RELEASE"), TestElements.CASTS);
        }
    }
}
