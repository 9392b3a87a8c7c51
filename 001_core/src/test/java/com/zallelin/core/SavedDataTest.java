/*
 * Checks players.properties: lines keyed by the player's UUID, with the element under the bare key
 * and xp, scores and stats under suffixed keys. The first test restarts a Game over the same
 * folder; the second loads and saves the file through BendingUserStore directly.
 */
package com.zallelin.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallelin.core.model.BendingUser;
import com.zallelin.core.storage.BendingUserStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Player data saved in the world folder and read back on the next start. */
class SavedDataTest {
    @TempDir
    Path world;

    @Test
    void elementXpAndScoresSurviveARestart() throws IOException {
        // quit writes the file under fractal-bending-core in the world folder; xp holds five
        // values with fire second, here 4500 from the five added levels.
        try (Game game = new Game(world, "join Steve op", "/b choose earth", "/b adminaddleveltest", "quit")) {
            String saved = Files.readString(world.resolve("fractal-bending-core/players.properties"));
            assertTrue(saved.contains("=earth") && saved.contains(".xp=0.0,4500.0,0.0,0.0,0.0") && saved.contains(".scores=0,0,0,0"), saved);
        }
        // A second Game over the same folder reads the file back; after 200 silent ticks with no
        // quit, the file already holds 75000.
        try (Game game = new Game(world, "join Steve op")) {
            assertTrue(game.play("/b levels").contains("Fire: Specialist | 4500 XP (next: 8000)"));
            game.play("/b adminaddleveltest");
            assertTrue(game.play("tick 200").isEmpty());
            String saved = Files.readString(world.resolve("fractal-bending-core/players.properties"));
            assertTrue(saved.contains("=earth") && saved.contains(".xp=0.0,75000.0,0.0,0.0,0.0"), saved);
        }
    }

    @Test
    void loadSkipsBrokenEntriesAndClampsStatPoints() throws IOException {
        UUID id = UUID.randomUUID();
        Path file = world.resolve("players.properties");
        // The element is lower-cased and xp with three values instead of five is dropped.
        // fire_chi.0 is cut to 3 ranks. The out-of-range, unknown-tree and non-numeric stat
        // entries and the non-UUID key are skipped.
        Files.writeString(file, id + "=Fire\n" + id + ".scores=1,2,3,4\n" + id + ".xp=10,20,30\n"
                + id + ".stats=fire_chi.0:9,fire_chi.7:1,nowhere.0:1,agility.x:1\nnot-a-uuid=water\n");
        BendingUserStore.load(file);
        BendingUser user = BendingUserStore.get(id);
        assertEquals("fire", user.element());
        assertEquals("1,2,3,4", user.scoresString());
        assertEquals(0.0f, user.xp("fire"));
        assertEquals("fire_chi.0:3", user.statPointsString());

        // Saving a store with no change since the load writes no file.
        BendingUserStore.save(world.resolve("again.properties"));
        assertTrue(Files.notExists(world.resolve("again.properties")), "a store with no change is not written");
    }
}
