/*
 * Keeps an in-memory map of BendingUser objects keyed by UUID and loads it from, or saves it to, a
 * properties file. get creates users on demand. load replaces the whole map with the file's
 * contents. save writes only if markDirty was called after the last load, save or clear. All state
 * is static and shared by every caller.
 */
package com.zallelin.core.storage;

import com.zallelin.core.model.BendingUser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Persists each player's element, scores, XP and stat points in a properties file.
 * Keys are the player UUID (element) or the UUID with a ".scores", ".xp" or ".stats" suffix.
 */
public final class BendingUserStore {
    /**
     * Entries are removed only by clear, which load also calls.
     */
    private static final Map<UUID, BendingUser> users = new HashMap<>();
    /**
     * Set by markDirty and cleared by clear and by a successful load or save. get does not set it,
     * so changes to a returned user are written only after markDirty.
     */
    private static boolean dirty = false;

    private BendingUserStore() {
    }

    public static BendingUser get(UUID uuid) {
        // Creates and stores a user on first access, so the result is never null and repeated
        // calls return the same object.
        return users.computeIfAbsent(uuid, BendingUser::new);
    }

    /** Marks the store as modified so it gets written on the next save. */
    public static void markDirty() {
        dirty = true;
    }

    public static void load(final Path file) {
        // Clearing first means a missing or unreadable file leaves an empty store, not the
        // previous users.
        clear();
        if (!Files.exists(file)) {
            return;
        }

        final Properties props = new Properties();
        try (final InputStream input = Files.newInputStream(file)) {
            props.load(input);
            for (final String key : props.stringPropertyNames()) {
                try {
                    if (key.endsWith(".scores")) {
                        // Removes the 7-character ".scores" suffix, so "<uuid>.scores" becomes
                        // "<uuid>".
                        final UUID uuid = UUID.fromString(key.substring(0, key.length() - 7));
                        final BendingUser user = get(uuid);
                        final String[] parts = props.getProperty(key).split(",");
                        // A value with any count other than four parts is skipped. A non-numeric
                        // part throws NumberFormatException, an IllegalArgumentException that is
                        // caught below, but the user has already been created by get.
                        if (parts.length == 4) {
                            user.setScores(
                                    Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                                    Integer.parseInt(parts[2]), Integer.parseInt(parts[3])
                            );
                        }
                    } else if (key.endsWith(".xp")) {
                        // The ".xp" suffix is 3 characters.
                        final UUID uuid = UUID.fromString(key.substring(0, key.length() - 3));
                        final BendingUser user = get(uuid);
                        final String[] parts = props.getProperty(key).split(",");
                        // Expects exactly five floats. Any other count leaves the user's XP
                        // unchanged.
                        if (parts.length == 5) {
                            user.setXPStats(
                                    Float.parseFloat(parts[0]), Float.parseFloat(parts[1]),
                                    Float.parseFloat(parts[2]), Float.parseFloat(parts[3]),
                                    Float.parseFloat(parts[4])
                            );
                        }
                    } else if (key.endsWith(".stats")) {
                        // The ".stats" suffix is 6 characters. Parsing the value is left to the
                        // user object.
                        final UUID uuid = UUID.fromString(key.substring(0, key.length() - 6));
                        final BendingUser user = get(uuid);
                        user.setStatPointsFromString(props.getProperty(key));
                    } else {
                        // Any key without a known suffix is read as a bare UUID that holds the
                        // element name. A key such as "foo" fails UUID parsing and is skipped.
                        final UUID uuid = UUID.fromString(key);
                        get(uuid).element(props.getProperty(key));
                    }
                } catch (final IllegalArgumentException exception) {
                    // Each key is handled in its own try, so one bad entry is logged and the rest
                    // still load.
                    System.err.println("[Fractal Bending] Ignoring invalid player entry: " + key);
                }
            }
            dirty = false;
        } catch (final IOException exception) {
            // On an IOException, users read before the failure remain in the map.
            System.err.println("[Fractal Bending] Could not load player data: " + exception.getMessage());
        }
    }

    public static void save(final Path file) {
        // Without a markDirty since the last load or save, nothing is written, even if the file is
        // gone.
        if (!dirty) return;

        final Properties props = new Properties();
        users.forEach((uuid, user) -> {
            // A blank element is left out, while scores and XP are always written for every user
            // in the map.
            if (!user.element().isBlank()) {
                props.setProperty(uuid.toString(), user.element());
            }
            props.setProperty(uuid.toString() + ".scores",     user.scoresString());
            props.setProperty(uuid.toString() + ".xp",         user.xpString());
            final String stats = user.statPointsString();
            // An empty stats string is left out, so no ".stats" key appears for that user.
            if (!stats.isEmpty()) {
                props.setProperty(uuid.toString() + ".stats", stats);
            }
        });

        try {
            Files.createDirectories(file.getParent());
            try (final OutputStream output = Files.newOutputStream(file)) {
                props.store(output, "Fractal Bending player elements");
            }
            // If writing fails, the flag stays true, so a later save tries again.
            dirty = false;
        } catch (final IOException exception) {
            System.err.println("[Fractal Bending] Could not save player data: " + exception.getMessage());
        }
    }

    public static void clear() {
        users.clear();
        dirty = false;
    }
}
