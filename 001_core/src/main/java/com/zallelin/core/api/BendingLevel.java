/*
 * Maps an experience total to a level from 0 to 10, and from that level derives a title, damage,
 * range and push multipliers, and progress toward the next level. Every lookup goes through
 * levelNumber, so each parallel array must keep eleven entries, one per level.
 */
package com.zallelin.core.api;

public final class BendingLevel {
    public static final int MAX_LEVEL = 10;

    public static final float[] THRESHOLDS = {
            0, 200, 750, 1500, 2500, 4500, 8000, 14000, 25000, 45000, 75000
    };

    public static final String[] LEVEL_NAMES = {
            "Initiate", "Student", "Apprentice", "Practitioner", "Adept",
            "Specialist", "Expert", "Veteran", "Sage", "Grandmaster", "Mastered"
    };

    private static final float[] DAMAGE = {0.50f, 0.85f, 1.00f, 1.10f, 1.20f, 1.30f, 1.40f, 1.50f, 1.60f, 1.80f, 2.00f};
    private static final float[] RANGE = {1.00f, 1.05f, 1.10f, 1.125f, 1.15f, 1.175f, 1.20f, 1.225f, 1.25f, 1.275f, 1.30f};
    private static final float[] PUSH = {1.00f, 1.20f, 1.40f, 1.55f, 1.70f, 1.85f, 2.00f, 2.25f, 2.50f, 2.75f, 3.00f};

    private BendingLevel() {}

    public static int levelNumber(float xp) {
        // Scans from the top threshold down and returns the first one the XP meets; e.g. 1600 XP
        // meets 1500 at index 3, giving level 3.
        for (int i = MAX_LEVEL; i >= 0; i--) {
            if (xp >= THRESHOLDS[i]) return i;
        }
        // Reached only for XP below the first threshold of 0, such as negative values, which count
        // as level 0.
        return 0;
    }

    public static String levelName(float xp) {
        return LEVEL_NAMES[levelNumber(xp)];
    }

    public static float damageMultiplier(float xp) {
        return DAMAGE[levelNumber(xp)];
    }
    public static float rangeMultiplier(float xp) {
        return RANGE[levelNumber(xp)];
    }
    public static float pushMultiplier(float xp) {
        return PUSH[levelNumber(xp)];
    }

    /** The effective XP threshold for the next level, or -1 for max level. */
    public static float nextThreshold(float xp) {
        int level = levelNumber(xp);
        return level == MAX_LEVEL ? -1f : THRESHOLDS[level + 1];
    }

    public static float progress(float xp) {
        int level = levelNumber(xp);
        if (level == MAX_LEVEL) return 1f;
        // Fraction of the way from the current threshold to the next, clamped to 0..1; e.g. 1600
        // XP at level 3 gives (1600-1500)/(2500-1500) = 0.1.
        return Math.max(0f, Math.min(1f, (xp - THRESHOLDS[level]) / (THRESHOLDS[level + 1] - THRESHOLDS[level])));
    }
}
