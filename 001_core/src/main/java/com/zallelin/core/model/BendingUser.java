package com.zallelin.core.model;

import com.zallelin.core.api.BendingLevel;
import com.zallelin.core.api.StatTrees;
import com.zallelin.core.storage.BendingUserStore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * Per-player bending state: element, chi pool, PvP scores, XP buckets and
 * stat-tree allocations.
 */
public final class BendingUser {
    public static final float MAX_CHI = 100.0F;
    public static final float XP_PER_CHI_SPENT = 0.1F;

    private final UUID uuid;
    private String element = "";
    private boolean bendingEnabled = true;
    private final Map<String, SourceSelection> sources = new HashMap<>();
    private long shiftStartedAt = -1L;
    // Sentinel Long.MIN_VALUE means "no chi has been spent yet".
    private long lastSpentAt = Long.MIN_VALUE;
    // Chi pool. Default 100 for a fresh user.
    private float chi = MAX_CHI;

    // Human-vs-human PvP W/L totals, tracked separately for regular and
    // ranked play.
    private int regularWins;
    private int regularLosses;
    private int rankedWins;
    private int rankedLosses;

    // Per-element XP.
    private float waterXP;
    private float fireXP;
    private float earthXP;
    private float airXP;
    // Non-elemental XP from utility/support activities (healing, boss combat, etc.)
    private float awareness;
    // Stat-tree points: key "treeId.nodeIndex" (e.g. "water_chi.2") → number of
    // tiers invested.
    private final Map<String, Integer> statPoints = new LinkedHashMap<>();

    // Water-bender supply state: hasWater means the player has a water source
    // that can refill their waterskin.
    private boolean hasWater = false;
    // Optional water-source block position and its dimension.
    private long[] waterSourcePos = null;   // [x, y, z] or null
    private String waterSourceDim = null;

    public BendingUser(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID uuid() {
        return uuid;
    }

    public String element() {
        return element;
    }

    public void element(String element) {
        // Stored lowercased so it matches the lowercase tree ids and XP cases. A null element
        // throws.
        this.element = element.toLowerCase(Locale.ROOT);
    }

    public boolean bendingEnabled() {
        return bendingEnabled;
    }

    public void bendingEnabled(boolean enabled) {
        this.bendingEnabled = enabled;
    }

    public SourceSelection source(String element) {
        // Keys are lowercased on every access, so "Water" and "water" share one selection.
        return sources.get(element.toLowerCase(Locale.ROOT));
    }

    public void source(String element, BlockPos pos, long selectedAt) {
        sources.put(element.toLowerCase(Locale.ROOT), new SourceSelection(pos, selectedAt));
    }

    public void clearSource(String element) {
        sources.remove(element.toLowerCase(Locale.ROOT));
    }

    public long shiftStartedAt() {
        return shiftStartedAt;
    }

    public void shiftStartedAt(long shiftStartedAt) {
        this.shiftStartedAt = shiftStartedAt;
    }

    public long lastSpentAt() {
        return lastSpentAt;
    }

    public void lastSpentAt(long lastSpentAt) {
        this.lastSpentAt = lastSpentAt;
    }

    public float chi() {
        return chi;
    }

    /** Add chi up to the user's effective max (100 + any stat-tree bonuses). */
    public void regenerateChi(float amount) {
        // A negative amount is clamped to 0. Because of the min, a call can still lower chi when
        // it sits above a cap that has shrunk, for example after stat points are reset.
        chi = Math.min(effectiveMaxChi(), chi + Math.max(0.0F, amount));
    }

    /**
     * Deduct chi from the pool. Returns true on success, false if the user
     * doesn't have enough chi (in which case no state changes — atomic).
     * Negative or non-finite input is rejected.
     *
     * <p>Each successful spend grants element-matching {@link #XP_PER_CHI_SPENT}
     * xp per unit of chi deducted. If the user's element is not one of the four
     * XP buckets, the delta is silently ignored by {@link #addXP}.
     */
    public boolean spendChi(float amount) {
        // NaN fails the isFinite test, so it can never reach the comparison below.
        if (!Float.isFinite(amount) || amount < 0.0F) {
            return false;
        }
        // A zero cost succeeds without touching chi or granting XP.
        if (amount == 0.0F) {
            return true;
        }
        // Apply chi-cost reduction from skill tree before checking/deducting
        amount = discountedChiCost(amount);
        // Small epsilon so floating-point drift doesn't reject a spend that
        // visually adds up to the current value (e.g. chi = 6.00001 after
        // regeneration vs a cost of 6).
        if (this.chi + 0.0001F < amount) {
            return false;
        }
        // The discount is applied before the balance check, and both the deduction and the XP
        // grant use the discounted cost. With 0.20 reduction, a cost of 10 deducts 8 and grants
        // 0.8 XP. Because of the epsilon, chi can end up as much as 0.0001 below zero.
        this.chi -= amount;
        // Chi spent = xp granted.
        addXP(this.element, amount * XP_PER_CHI_SPENT);
        return true;
    }

    public int regularWins() {
        return regularWins;
    }

    public int regularLosses() {
        return regularLosses;
    }

    public int rankedWins() {
        return rankedWins;
    }

    public int rankedLosses() {
        return rankedLosses;
    }

    public void addRegularWin() {
        regularWins++;
    }
    public void addRegularLoss() {
        regularLosses++;
    }
    public void addRankedWin() {
        rankedWins++;
    }
    public void addRankedLoss() {
        rankedLosses++;
    }

    /** Bulk-set W/L totals. */
    public void setScores(int rw, int rl, int rkw, int rkl) {
        this.regularWins = rw; this.regularLosses = rl;
        this.rankedWins = rkw; this.rankedLosses = rkl;
    }

    public String scoresString() {
        // The field order matches setScores(rw, rl, rkw, rkl).
        return regularWins + "," + regularLosses + "," + rankedWins + "," + rankedLosses;
    }

    // Per-element XP accessors
    public float waterXP()  { return waterXP; }
    public float fireXP()   { return fireXP; }
    public float earthXP()  { return earthXP; }
    public float airXP()    { return airXP; }
    public float awareness(){ return awareness; }

    /** Read any XP bucket by element/context name. Returns 0 for unknown keys. */
    public float xp(String element) {
        // Awareness cannot be read through this method; "awareness" returns 0. Unlike addXP, a
        // null element throws here.
        return switch (element.toLowerCase(Locale.ROOT)) {
            case "water" -> waterXP;
            case "fire"  -> fireXP;
            case "earth" -> earthXP;
            case "air"   -> airXP;
            default      -> 0F;
        };
    }

    /**
     * Add XP to a specific element bucket. Unknown element names are
     * silently ignored so callers don't need to validate upstream.
     */
    public void addXP(String element, float amount) {
        // NaN, infinite, zero and negative amounts are dropped. The store is only marked dirty
        // when a known bucket actually changes.
        if (!Float.isFinite(amount) || amount <= 0F || element == null) return;
        boolean dirty = switch (element.toLowerCase(Locale.ROOT)) {
            case "water" -> { waterXP += amount; yield true; }
            case "fire"  -> { fireXP  += amount; yield true; }
            case "earth" -> { earthXP += amount; yield true; }
            case "air"   -> { airXP   += amount; yield true; }
            default      -> false;
        };
        if (dirty) BendingUserStore.markDirty();
    }

    /** Set awareness level directly. */
    public void setAwareness(float awareness) {
        this.awareness = awareness;
    }

    /** Add awareness points from non-elemental activities (healing, boss combat, etc.). */
    public void addAwareness(float amount) {
        // Unlike addXP, this takes any value, including negative, and does not mark the store
        // dirty.
        this.awareness += amount;
    }

    // ── Water-bender supply state ────────────────────────────────────────────

    /** Whether this player has a known water source accessible. */
    public boolean hasWater() { return hasWater; }

    /** Set whether the player has a water source available. */
    public void setHasWater(boolean has) { this.hasWater = has; }

    /** Record the water-block position that was collected. */
    public void setWaterSourcePos(BlockPos pos, String dim) {
        // The dimension is recorded even when the position is cleared.
        if (pos == null) { this.waterSourcePos = null; this.waterSourceDim = dim; }
        else { this.waterSourcePos = new long[]{pos.getX(), pos.getY(), pos.getZ()}; this.waterSourceDim = dim; }
    }

    /** Position of the water block the player collected from, or null. */
    public BlockPos waterSourcePos() {
        if (waterSourcePos == null) return null;
        // The coordinates came from int getters, so narrowing back to int is lossless.
        return new BlockPos((int) waterSourcePos[0], (int) waterSourcePos[1], (int) waterSourcePos[2]);
    }

    /** Dimension name of the water source, or null. */
    public String waterSourceDim() { return waterSourceDim; }

    /** Clear the stored water source. */
    public void clearWaterSourcePos() { this.waterSourcePos = null; this.waterSourceDim = null; }

    // ── Skill-tree stat bonuses ──────────────────────────────────────────────

    /** Max chi the player can hold, including stat-tree bonuses. */
    public float effectiveMaxChi() {
        float max = MAX_CHI; // 100
        String chiTreeId = element() + "_chi";
        StatTrees.Tree chiTree = StatTrees.tree(chiTreeId);
        if (chiTree != null) {
            int t0 = nodeTiers(chiTreeId, 0); // +30 / +45 / +50 for tiers 1-3
            // The tier bonuses stack. Three tiers give 30 + 45 + 50 = 125. With node 2 (+20) and
            // sneak node 4 (+25), the cap is 100 + 125 + 20 + 25 = 270.
            if (t0 >= 1) max += 30;
            if (t0 >= 2) max += 45;
            if (t0 >= 3) max += 50;
            if (nodeTiers(chiTreeId, 2) >= 1) max += 20;
        }
        // Sneak tree
        if (nodeTiers("sneak", 4) > 0) max += 25; // +25 max chi
        return max;
    }

    /** Extra chi-per-second from stat-tree bonuses. */
    public float chiRegenBonusPerSec() {
        float bonus = 0f;
        String chiTreeId = element() + "_chi";
        StatTrees.Tree chiTree = StatTrees.tree(chiTreeId);
        if (chiTree != null) {
            // With both element nodes and the sneak node, the bonus is at most 2.0 chi/sec.
            if (nodeTiers(chiTreeId, 1) >= 1) bonus += 0.5f; // +0.5 chi/sec
            if (nodeTiers(chiTreeId, 3) >= 1) bonus += 1.0f; // +1.0 chi/sec
        }
        // Sneak tree: +0.5 chi/sec
        if (nodeTiers("sneak", 2) > 0) bonus += 0.5f;
        return bonus;
    }

    /** Discount on chi costs. 0 = full cost, 0.15 = 15% cheaper. */
    public float chiCostReduction() {
        float reduction = 0f;
        String chiTreeId = element() + "_chi";
        StatTrees.Tree chiTree = StatTrees.tree(chiTreeId);
        // The element tree and the sneak tree stack to at most 0.20, so costs never drop below 80%
        // of base.
        if (chiTree != null && nodeTiers(chiTreeId, 4) >= 1) reduction += 0.15f;
        // Sneak tree: 5% cheaper
        if (nodeTiers("sneak", 3) > 0) reduction += 0.05f;
        return reduction;
    }

    /** Applies the chi-cost discount to a base cost. */
    public float discountedChiCost(float baseCost) {
        return baseCost * (1f - chiCostReduction());
    }

    /** Damage bonus fraction (0.05 = +5%) from the element's damage tree. */
    public float skillDamageBonus() {
        String tree = element + "_damage";
        float bonus = 0f;
        if (nodeTiers(tree, 0) > 0) bonus += 0.05f; // +5%
        if (nodeTiers(tree, 1) > 0) bonus += 0.10f; // +10%
        if (nodeTiers(tree, 2) > 0) bonus += 0.15f; // +15%
        // This node only counts while chi is at least 75% of the effective max. With max 175 that
        // needs chi >= 131.25, and spending chi can switch it off mid-fight. With every node taken
        // the total is 0.60.
        if (nodeTiers(tree, 3) > 0 && chi >= effectiveMaxChi() * 0.75f) bonus += 0.20f; // +20% at high chi
        if (nodeTiers(tree, 4) > 0) bonus += 0.10f; // +10%
        return bonus;
    }

    /** Range bonus fraction (0.10 = +10%) from the element's control tree. */
    public float skillRangeBonus() {
        String tree = element + "_control";
        float bonus = 0f;
        // Air gets 0.10 here, earth gets only 0.05 from node 2, and fire only 0.05 from node 4. So
        // air can reach 0.30 and earth 0.20.
        if (nodeTiers(tree, 0) > 0) bonus += element.equals("air") ? 0.10f : 0.05f;
        if (nodeTiers(tree, 2) > 0) bonus += element.equals("earth") ? 0.05f : 0.10f; // Earth only +5%
        if (nodeTiers(tree, 4) > 0) bonus += element.equals("fire") ? 0.05f : 0.10f;  // Fire only +5%
        return bonus;
    }

    /** Push bonus fraction from the element's control tree. */
    public float skillPushBonus() {
        String tree = element + "_control";
        float bonus = 0f;
        // Air and earth get 0.15 from node 1. Every element except water gets 0.15 from node 3, so
        // the most a waterbender can reach is 0.20.
        if (nodeTiers(tree, 1) > 0) bonus += !element.equals("air") && !element.equals("earth") ? 0.10f : 0.15f;
        if (nodeTiers(tree, 3) > 0) bonus += element.equals("water") ? 0.10f : 0.15f; // Waterbenders get less
        return bonus;
    }

    /** "water,fire,earth,air,awareness" — 5-field format. */
    public String xpString() {
        // The field order matches the setXPStats parameters.
        return waterXP + "," + fireXP + "," + earthXP + "," + airXP + "," + awareness;
    }
    /** Bulk-set XP buckets. */
    public void setXPStats(float w, float f, float e, float a, float aw) {
        this.waterXP = w; this.fireXP = f; this.earthXP = e; this.airXP = a; this.awareness = aw;
    }

    // ── Stat-tree points ─────────────────────────────────────────────────────

    /** Total stat-tree points invested in a given tree. */
    public int statPoints(String treeId) {
        int total = 0;
        for (var e : statPoints.entrySet()) {
            // The trailing dot stops a tree id from matching a longer id that shares its prefix.
            if (e.getKey().startsWith(treeId + ".")) {
                total += e.getValue();
            }
        }
        return total;
    }

    /** Points invested in a specific node (0 … node.maxTier). */
    public int nodeTiers(String treeId, int nodeIndex) {
        return statPoints.getOrDefault(treeId + "." + nodeIndex, 0);
    }

    /** All stat-tree points (key → tiers); the backing map itself. */
    public Map<String, Integer> allStatPoints() { return statPoints; }

    /** Number of stat-tree points spent across all trees. */
    public int totalStatPointsSpent() {
        return statPoints.values().stream().mapToInt(Integer::intValue).sum();
    }

    /**
     * Stat points earned from element levels — 1 stat point per element level
     * across the four elements, capped at 40 in total.
     */
    public int earnedStatPoints() {
        int pool = 0;
        for (String el : new String[]{"water", "fire", "earth", "air"}) {
            pool += BendingLevel.levelNumber(xp(el));
        }
        // Awareness is not counted; only the four element levels feed the pool.
        return Math.min(pool, StatTrees.MAX_TOTAL_POINTS);
    }

    /** Stat points available to allocate right now (earned − spent, never negative). */
    public int availableStatPoints() {
        // Loaded allocations are not checked against earned points, so spent can exceed earned.
        // That would make the difference negative without this clamp.
        return Math.max(0, earnedStatPoints() - totalStatPointsSpent());
    }

    /**
     * Spend one stat point on a tree node. The point requires one available
     * point, a tree that is universal or matches the user's element, the
     * relevant level (the tree element's level, or the highest level for
     * universal trees) >= the node's required level, and (for non-first nodes)
     * at least one tier in the previous node of that tree.
     * Returns true only on success (mutates state).
     *
     * @param target "treeId.nodeIndex" e.g. "water_chi.2"
     */
    public boolean allocatePoint(String target) {
        if (target == null) return false;
        // Uses the last dot, so a tree id may itself contain dots and only the trailing index is
        // parsed.
        int dot = target.lastIndexOf('.');
        if (dot < 0) return false;
        String treeId = target.substring(0, dot);
        int nodeIndex;
        try {
            nodeIndex = Integer.parseInt(target.substring(dot + 1));
        } catch (NumberFormatException e) {
            return false;
        }
        // Checked before the tree lookup, so with no free points every target fails no matter how
        // valid it is.
        if (availableStatPoints() <= 0) return false;

        StatTrees.Tree tree = StatTrees.tree(treeId);
        if (tree == null) return false;
        if (!tree.isUniversal() && !tree.element().equals(element)) return false; // wrong element for this player
        if (nodeIndex < 0 || nodeIndex >= tree.nodes().size()) return false;
        // Integer.parseInt also accepts forms like "02" or "+2", so this rejects any target that
        // is not canonical. That keeps stored keys in the exact "treeId.n" form that nodeTiers and
        // statPoints look up.
        if (!target.equals(treeId + "." + nodeIndex)) return false; // key/nodeIndex mismatch

        // Universal trees level on the highest element level.
        int levelNum = tree.isUniversal()
                ? highestLevel()
                : BendingLevel.levelNumber(xp(tree.element()));
        // The required level depends only on the node index, not on which tree it is in.
        if (levelNum < StatTrees.requiredLevel(nodeIndex)) return false;
        if (nodeIndex > 0) {
            // Node n needs at least one tier in node n-1, so a tree is unlocked strictly in order.
            int prevTiers = statPoints.getOrDefault(treeId + "." + (nodeIndex - 1), 0);
            if (prevTiers < 1) return false; // previous node needs at least one tier
        }

        StatTrees.SkillNode node = tree.nodes().get(nodeIndex);
        int current = statPoints.getOrDefault(target, 0);
        if (current >= node.tiers()) return false; // node already at max tiers

        statPoints.put(target, current + 1);
        return true;
    }

    /** Highest element level the user has earned across all elements. */
    public int highestLevel() {
        return Math.max(Math.max(BendingLevel.levelNumber(waterXP),
                BendingLevel.levelNumber(fireXP)),
                Math.max(BendingLevel.levelNumber(earthXP),
                BendingLevel.levelNumber(airXP)));
    }

    /** Reset all stat-tree allocations. */
    public void resetStatPoints() { statPoints.clear(); }

    /** Remove all stat-tree points belonging to a specific element's trees. */
    public void resetStatPointsForElement(String element) {
        statPoints.keySet().removeIf(k -> {
            String treeId = k.contains(".") ? k.substring(0, k.indexOf('.')) : k;
            StatTrees.Tree tree = StatTrees.tree(treeId);
            return tree != null && tree.element().equalsIgnoreCase(element);
        });
    }

    /** Serialize stat-tree points as "key:tiers,key2:tiers,..." */
    public String statPointsString() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (var e : statPoints.entrySet()) {
            // Entries at zero or below are left out, so a save and load never produces empty keys.
            if (e.getValue() <= 0) continue;
            if (!first) sb.append(",");
            sb.append(e.getKey()).append(":").append(e.getValue());
            first = false;
        }
        return sb.toString();
    }

    /** Load stat-tree points from "key:tiers,key2:tiers,..." string. */
    public void setStatPointsFromString(String csv) {
        // Clears first, so null or empty input leaves the user with no allocations.
        statPoints.clear();
        if (csv == null || csv.isEmpty()) return;
        for (String pair : csv.split(",")) {
            String[] kv = pair.split(":");
            if (kv.length != 2) continue;
            try {
                int dot = kv[0].lastIndexOf('.');
                if (dot < 0) continue;
                String treeId = kv[0].substring(0, dot);
                StatTrees.Tree tree = StatTrees.tree(treeId);
                int nodeIdx = Integer.parseInt(kv[0].substring(dot + 1));
                // drop points for unknown trees/nodes and clamp tiers to the node's maximum.
                if (tree == null) continue;
                if (nodeIdx < 0 || nodeIdx >= tree.nodes().size()) continue;
                int maxTiers = tree.nodes().get(nodeIdx).tiers();
                // Tiers are clamped to the node's maximum. With a 3-tier node, "water_chi.0:7"
                // loads as 3, and a negative value loads as 0 and is dropped.
                int tiers = Math.max(0, Math.min(maxTiers, Integer.parseInt(kv[1])));
                // Stores the canonical key, so "water_chi.02:1" becomes "water_chi.2". A malformed
                // pair is skipped while the rest still load.
                if (tiers > 0) statPoints.put(treeId + "." + nodeIdx, tiers);
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
