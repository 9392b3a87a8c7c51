/*
 * Holds one player's bending state in memory: the chosen element, a source selection per element,
 * chi, match scores, XP per element plus awareness, a held-water flag with its source position,
 * and stat-tree point allocations. Chi maximum, regeneration bonus and cost reduction are worked
 * out on every call from the points in the tree whose id is the element followed by "_chi", looked
 * up through StatTrees. Stat points are earned from the levels of the four XP values and spent one
 * at a time by allocatePoint, in node order. Scores, XP and stat points each have a
 * comma-separated string form, with a matching setter that loads it back.
 */
package com.zallelin.core.model;

import com.zallelin.core.api.BendingLevel;
import com.zallelin.core.api.StatTrees;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;

public final class BendingUser {
    public static final float MAX_CHI = 100f;

    private final UUID uuid;
    /**
     * The setter lower-cases the element, so the "_chi" tree ids built from it stay in lower case.
     */
    private String element = "";
    private boolean bendingEnabled = true;
    /**
     * Keyed by the lower-cased element name, so each element holds at most one selection and a new
     * selection replaces the old one.
     */
    private final Map<String, SourceSelection> sources = new HashMap<>();
    private long shiftStartedAt = -1L;
    private long lastSpentAt = Long.MIN_VALUE;
    private float chi = MAX_CHI;
    private int regularWins, regularLosses, rankedWins, rankedLosses;
    private float waterXP, fireXP, earthXP, airXP, awareness;
    /**
     * Keys have the form "treeId.nodeIndex". LinkedHashMap keeps insertion order, so
     * statPointsString writes entries in the order they were first allocated or loaded.
     */
    private final Map<String, Integer> statPoints = new LinkedHashMap<>();
    private boolean hasWater = false;
    /**
     * Holds x, y and z as three longs; waterSourcePos casts them back to int to rebuild a
     * BlockPos.
     */
    private long[] waterSourcePos = null;
    private String  waterSourceDim = null;

    public BendingUser(UUID uuid) { this.uuid = uuid; }
    public UUID uuid() { return uuid; }
    public String element() { return element; }
    public void element(String element) { this.element = element.toLowerCase(Locale.ROOT); }
    public boolean bendingEnabled() { return bendingEnabled; }
    public void bendingEnabled(boolean bendingEnabled) { this.bendingEnabled = bendingEnabled; }
    public SourceSelection source(String element) { return sources.get(element.toLowerCase(Locale.ROOT)); }
    public void source(String element, BlockPos pos, long createdAt) { sources.put(element.toLowerCase(Locale.ROOT), new SourceSelection(pos, createdAt)); }
    public void clearSource(String element) { sources.remove(element.toLowerCase(Locale.ROOT)); }
    public long shiftStartedAt() { return shiftStartedAt; }
    public void shiftStartedAt(long shiftStartedAt) { this.shiftStartedAt = shiftStartedAt; }
    public long lastSpentAt() { return lastSpentAt; }
    public void lastSpentAt(long lastSpentAt) { this.lastSpentAt = lastSpentAt; }
    public float chi() { return chi; }
    public void regenerateChi(float amount) {
        // A negative amount counts as zero. The result is capped at effectiveMaxChi, so with chi
        // 90, a max of 100 and an amount of 15, chi becomes 100. If chi is already above a lowered
        // max, the cap also pulls it down.
        this.chi = Math.min(effectiveMaxChi(), chi + Math.max(0f, amount));
    }

    public boolean spendChi(float amount) {
        // A zero or negative cost always succeeds and leaves chi unchanged.
        if (amount <= 0f) return true;
        // The small tolerance absorbs float rounding, so a cost of 10 is accepted when chi is
        // 9.99995.
        if (chi + 0.0001f < amount) return false;
        chi -= amount;
        return true;
    }

    public int regularWins() { return regularWins; }
    public int regularLosses() { return regularLosses; }
    public int rankedWins() { return rankedWins; }
    public int rankedLosses() { return rankedLosses; }
    public void addRegularWin() { regularWins++; }
    public void addRegularLoss() { regularLosses++; }
    public void addRankedWin() { rankedWins++; }
    public void addRankedLoss() { rankedLosses++; }
    /**
     * Argument order matches the order of the fields in scoresString.
     */
    public void setScores(int rw, int rl, int rkw, int rkl) { regularWins=rw; regularLosses=rl; rankedWins=rkw; rankedLosses=rkl; }
    public String scoresString() { return regularWins+","+regularLosses+","+rankedWins+","+rankedLosses; }

    public float waterXP() { return waterXP; }
    public float fireXP()  { return fireXP; }
    public float earthXP() { return earthXP; }
    public float airXP()   { return airXP; }
    public float awareness() { return awareness; }

    /** XP for the named element (one of water/fire/earth/air). */
    public float xp(String element) {
        // An unknown element name yields 0 rather than an error.
        return switch (element.toLowerCase(Locale.ROOT)) {
            case "water" -> waterXP; case "fire" -> fireXP;
            case "earth" -> earthXP; case "air"  -> airXP;
            default      -> 0f;
        };
    }

    public void addXP(String element, float amount) {
        // There is no default branch, so XP for an unknown element name is silently dropped.
        switch (element.toLowerCase(Locale.ROOT)) {
            case "water" -> waterXP  += amount;
            case "fire"  -> fireXP   += amount;
            case "earth" -> earthXP  += amount;
            case "air"   -> airXP    += amount;
        }
    }

    public void setAwareness(float v) { awareness = v; }
    public void addAwareness(float delta) { awareness += delta; }

    public boolean hasWater() { return hasWater; }
    public void setHasWater(boolean v) { hasWater = v; }
    public void setWaterSourcePos(BlockPos pos, String dim) {
        // A null pos clears the stored position, but dim is still stored.
        waterSourcePos = pos == null ? null : new long[]{pos.getX(), pos.getY(), pos.getZ()};
        waterSourceDim = dim;
    }
    public BlockPos waterSourcePos() {
        if (waterSourcePos == null) return null;
        return new BlockPos((int)waterSourcePos[0], (int)waterSourcePos[1], (int)waterSourcePos[2]);
    }
    public String waterSourceDim() { return waterSourceDim; }
    public void clearWaterSourcePos() { waterSourcePos = null; waterSourceDim = null; }

    public float effectiveMaxChi() {
        float max = MAX_CHI;
        // Bonuses are checked tier by tier. Node 0 at 3 tiers plus node 2 at 1 tier gives 100 + 30
        // + 45 + 50 + 20 = 245.
        String chiTreeId = element() + "_chi";
        var chiTree = StatTrees.tree(chiTreeId);
        if (chiTree != null) {
            int t0 = nodeTiers(chiTreeId, 0);
            if (t0 >= 1) max += 30f;
            if (t0 >= 2) max += 45f;
            if (t0 >= 3) max += 50f;
            int t2 = nodeTiers(chiTreeId, 2);
            if (t2 >= 1) max += 20f;
        }
        return max;
    }

    /**
     * Node 1 adds 0.5 and node 3 adds 1.0 once each holds a point, so both together give 1.5.
     */
    public float chiRegenBonusPerSec() {
        float bonus = 0f;
        String chiTreeId = element() + "_chi";
        var chiTree = StatTrees.tree(chiTreeId);
        if (chiTree != null) {
            int t1 = nodeTiers(chiTreeId, 1);
            if (t1 >= 1) bonus += 0.50f;
            int t3 = nodeTiers(chiTreeId, 3);
            if (t3 >= 1) bonus += 1.00f;
        }
        return bonus;
    }

    public float chiCostReduction() {
        String chiTreeId = element() + "_chi";
        var chiTree = StatTrees.tree(chiTreeId);
        // With no chi tree for the current element, there is no reduction.
        if (chiTree == null) return 0f;
        int t4 = nodeTiers(chiTreeId, 4);
        return t4 >= 1 ? 0.15f : 0f;
    }

    public String xpString() {
        // The field order matches the parameters of setXPStats.
        return waterXP + "," + fireXP + "," + earthXP + "," + airXP + "," + awareness;
    }

    public void setXPStats(float w, float f, float e, float a, float aw) {
        waterXP = w; fireXP = f; earthXP = e; airXP = a; awareness = aw;
    }

    /** Total points invested in a tree. */
    public int statPoints(String treeId) {
        // Sum all node points in this tree
        int total = 0;
        for (var e : statPoints.entrySet()) {
            // The trailing dot keeps tree "fire" from also counting keys of a tree such as
            // "fire_chi".
            if (e.getKey().startsWith(treeId + ".")) total += e.getValue();
        }
        return total;
    }

    /** Points allocated to a specific node within a tree. Returns 0 if not allocated. */
    public int nodeTiers(String treeId, int nodeIndex) {
        return statPoints.getOrDefault(treeId + "." + nodeIndex, 0);
    }

    /** Returns all allocated stat points as "treeId.nodeIndex" -> amount. */
    public Map<String, Integer> allStatPoints() { return statPoints; }

    /**
     * Sums every key in every tree, across all elements.
     */
    public int totalStatPointsSpent() { return statPoints.values().stream().mapToInt(Integer::intValue).sum(); }

    /** Earned stat points = sum of (level in each element) across all 4 elements, capped at 24. */
    public int earnedStatPoints() {
        int earned = 0;
        for (String el : new String[]{"water","fire","earth","air"}) {
            // The level of each of the four elements is added up, then the sum is capped at
            // MAX_TOTAL_POINTS.
            earned += BendingLevel.levelNumber(xp(el));
        }
        return Math.min(earned, StatTrees.MAX_TOTAL_POINTS);
    }

    /**
     * The result can be negative when the earned points drop below the points already spent;
     * allocatePoint then refuses every allocation.
     */
    public int availableStatPoints() { return earnedStatPoints() - totalStatPointsSpent(); }

    /**
     * Allocate 1 point to a node. Must be unlocked sequentially (previous node
     * must have ≥1 point first) and the node must not be at its max tiers.
     */
    public boolean allocatePoint(String target) {
        // The last dot splits the id, so "water_chi.2" gives tree "water_chi" and node 2.
        int dot = target.lastIndexOf('.');
        if (dot < 0) return false;
        String treeId = target.substring(0, dot);
        int nodeIndex;
        try { nodeIndex = Integer.parseInt(target.substring(dot + 1)); } catch (NumberFormatException e) { return false; }
        // Checked before the tree lookup, so no point is taken when none are available.
        if (availableStatPoints() <= 0) return false;
        var tree = StatTrees.tree(treeId);
        if (tree == null) return false;
        // The node index must fall inside the tree's node list.
        if (nodeIndex < 0 || nodeIndex >= tree.nodes().size()) return false;
        // Must unlock sequentially — previous node needs ≥1 point
        if (nodeIndex > 0) {
            // For example, allocating "water_chi.2" needs at least one point already in
            // "water_chi.1".
            int parentTiers = statPoints.getOrDefault(treeId + "." + (nodeIndex - 1), 0);
            if (parentTiers < 1) return false;
        }
        // Check if node is already at max tiers
        var node = tree.nodes().get(nodeIndex);
        int current = statPoints.getOrDefault(target, 0);
        // The node's tiers value caps how many points it can hold.
        if (current >= node.tiers()) return false;
        // Allocate 1 point
        statPoints.put(target, current + 1);
        return true;
    }

    /** Reset all allocated stat points. */
    public void resetStatPoints() {
        statPoints.clear();
    }

    /** Reset points only for trees belonging to the given element ("water", "fire", "earth", "air").
     *  Other elements' point trees are left intact. */
    public void resetStatPointsForElement(String element) {
        // removeIf on the key set removes the matching map entries. The tree id here is the text
        // before the first dot. Keys whose tree is unknown to StatTrees are kept.
        statPoints.keySet().removeIf(key -> {
            String treeId = key.contains(".") ? key.substring(0, key.indexOf('.')) : key;
            var tree = StatTrees.tree(treeId);
            return tree != null && tree.element().equalsIgnoreCase(element);
        });
    }

    /** Serializes statPoints map as "key1:val1,key2:val2,...". */
    public String statPointsString() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (var e : statPoints.entrySet()) {
            // Entries with zero or negative points are left out of the string.
            if (e.getValue() <= 0) continue;
            if (!first) sb.append(",");
            sb.append(e.getKey()).append(":").append(e.getValue());
            first = false;
        }
        return sb.toString();
    }

    /** Restore from serialized string. */
    public void setStatPointsFromString(String s) {
        // Clearing first means a null or empty input leaves no points allocated.
        statPoints.clear();
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split(",")) {
            String[] parts = pair.split(":");
            // A pair without exactly one colon, or with a value that is not an integer, is skipped
            // without error.
            if (parts.length == 2) {
                try { statPoints.put(parts[0], Integer.parseInt(parts[1])); } catch (NumberFormatException ignored) {}
            }
        }
    }
}
