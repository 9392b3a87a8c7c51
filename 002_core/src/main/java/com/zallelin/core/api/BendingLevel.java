/*
 * Converts an XP total into one of seven levels using the THRESHOLDS table, then maps that level
 * to a display name and to damage, range and push multipliers. Every lookup goes through
 * levelNumber, so LEVEL_NAMES and the switch cases must stay aligned with THRESHOLDS.
 */
package com.zallelin.core.api;

public final class BendingLevel {
    private BendingLevel() {}

    // Minimum XP for each level, indexed by level number.
    public static final float[] THRESHOLDS = {0f, 161f, 501f, 1501f, 6001f, 72000f, 1728000f};
    /**
     * Must hold one entry per THRESHOLDS entry, because levelName indexes it directly with the
     * levelNumber result.
     */
    public static final String[] LEVEL_NAMES = {"Level 0", "Level 1", "Level 2", "Level 3",
            "Level 4", "Level 5", "MASTERED"};

    /**
     * Scans from the highest threshold down and returns the first one met; e.g. 600 XP fails
     * 1728000 down to 1501 and stops at 501, giving level 2. Negative or NaN XP passes no check
     * and yields 0.
     */
    public static int levelNumber(float xp) {
        for (int i = THRESHOLDS.length - 1; i >= 0; i--) {
            if (xp >= THRESHOLDS[i]) return i;
        }
        return 0;
    }

    public static String levelName(float xp) {
        return LEVEL_NAMES[levelNumber(xp)];
    }

    public static float damageMultiplier(float xp) {
        return switch (levelNumber(xp)) {
            case 0 -> 0.50f;
            case 1 -> 0.85f;
            case 2 -> 1.00f;
            case 3 -> 1.20f;
            case 4 -> 1.40f;
            case 5 -> 1.60f;
            default -> 2.00f; // MASTERED
        };
    }

    public static float rangeMultiplier(float xp) {
        return switch (levelNumber(xp)) {
            case 0 -> 1.00f;
            case 1 -> 1.05f;
            case 2 -> 1.10f;
            case 3 -> 1.15f;
            case 4 -> 1.20f;
            case 5 -> 1.25f;
            default -> 1.30f; // MASTERED
        };
    }

    public static float pushMultiplier(float xp) {
        return switch (levelNumber(xp)) {
            case 0 -> 1.00f;
            case 1 -> 1.20f;
            case 2 -> 1.40f;
            case 3 -> 1.70f;
            case 4 -> 2.00f;
            case 5 -> 2.50f;
            default -> 3.00f; // MASTERED
        };
    }

    /**
     * Returns -1 once the last level (MASTERED) is reached, so callers must treat a negative
     * result as no further level.
     */
    public static float nextThreshold(float xp) {
        int level = levelNumber(xp);
        if (level >= THRESHOLDS.length - 1) return -1;
        return THRESHOLDS[level + 1];
    }
}
