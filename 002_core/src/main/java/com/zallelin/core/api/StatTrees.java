/*
 * Defines a fixed catalog of skill trees, each a list of nodes whose tier counts add up to the
 * tree's point capacity, and offers lookups over it by id, element and category plus color and
 * label helpers for display. Element trees come as a CHI and DAMAGE pair per element, and three
 * more trees carry element "universal" and category "UNIVERSAL". Each lookup scans TREES in order
 * and builds a new list, so callers may change the results without touching the catalog.
 */
package com.zallelin.core.api;

import java.util.ArrayList;
import java.util.List;

public final class StatTrees {
    private StatTrees() {}

    public static final int MAX_TOTAL_POINTS = 24;

    /**
     * A node with tiers greater than one takes several points; tierNames, when present, gives a
     * label per tier indexed from zero.
     */
    public record SkillNode(String name, String description, int tiers, List<String> tierNames) {
        /**
         * Single-tier node without tier labels, so tierName always falls back to name.
         */
        public SkillNode(String name, String description) {
            this(name, description, 1, List.of());
        }
        public SkillNode(String name, String description, int tiers) {
            this(name, description, tiers, List.of());
        }

        /**
         * Returns the label for a zero-based tier, or the node name when the index is outside
         * tierNames; e.g. the Max Chi node gives "+75 Max Chi" for tier 1 but "Max Chi" for tier
         * 3, and any node built without names always gives its name.
         */
        public String tierName(int tier) {
            if (tier >= 0 && tier < tierNames.size()) return tierNames.get(tier);
            return name;
        }
    }

    /**
     * The predicates below compare element against lowercase "universal" and category against
     * uppercase values, both case-sensitively.
     */
    public record Tree(String id, String name, String element, String category, List<SkillNode> nodes) {
        public boolean isUniversal() { return "universal".equals(element); }
        public boolean isChiTree() { return "CHI".equals(category); }
        public boolean isDamageTree() { return "DAMAGE".equals(category); }
        /**
         * Sums tiers across nodes: a chi tree holds 3+1+1+1+1 = 7 points, while damage and
         * universal trees hold 5 each.
         */
        public int maxPoints() { return nodes.stream().mapToInt(SkillNode::tiers).sum(); }
    }

    /**
     * List.of makes the catalog immutable; the order here is the order every lookup returns trees
     * in.
     */
    public static final List<Tree> TREES = List.of(
            new Tree("water_chi", "Flowing Chi", "water", "CHI", List.of(
                    new SkillNode("Max Chi", "Expand your chi pool", 3,
                            List.of("+30 Max Chi", "+75 Max Chi", "+125 Max Chi")),
                    new SkillNode("+0.5 Chi Regen/s", "Recover chi faster"),
                    new SkillNode("+20 Max Chi", "Further expand chi pool"),
                    new SkillNode("+1.0 Chi Regen/s", "Greatly accelerate chi recovery"),
                    new SkillNode("Flow State", "-15% Chi cost on all abilities")
            )),
            new Tree("water_damage", "Tidal Force", "water", "DAMAGE", List.of(
                    new SkillNode("+5% Ability Damage", "Small damage boost"),
                    new SkillNode("+10% Ability Damage", "Moderate damage boost"),
                    new SkillNode("+15% Ability Damage", "Significant damage boost"),
                    new SkillNode("+20% Damage vs Wet", "Bonus damage to wet enemies"),
                    new SkillNode("Execute", "2x damage on enemies below 20% HP")
            )),
            new Tree("earth_chi", "Stone Reservoir", "earth", "CHI", List.of(
                    new SkillNode("Max Chi", "Expand your chi pool", 3,
                            List.of("+30 Max Chi", "+75 Max Chi", "+125 Max Chi")),
                    new SkillNode("+0.5 Chi Regen/s", "Recover chi faster"),
                    new SkillNode("+20 Max Chi", "Further expand chi pool"),
                    new SkillNode("+1.0 Chi Regen/s", "Greatly accelerate chi recovery"),
                    new SkillNode("Stone Skin", "-15% Chi cost on all abilities")
            )),
            new Tree("earth_damage", "Seismic Power", "earth", "DAMAGE", List.of(
                    new SkillNode("+5% Ability Damage", "Small damage boost"),
                    new SkillNode("+10% Ability Damage", "Moderate damage boost"),
                    new SkillNode("+15% Ability Damage", "Significant damage boost"),
                    new SkillNode("+20% Damage vs Grounded", "Bonus damage to grounded enemies"),
                    new SkillNode("Execute", "2x damage on enemies below 20% HP")
            )),
            new Tree("fire_chi", "Inner Flame", "fire", "CHI", List.of(
                    new SkillNode("Max Chi", "Expand your chi pool", 3,
                            List.of("+30 Max Chi", "+75 Max Chi", "+125 Max Chi")),
                    new SkillNode("+0.5 Chi Regen/s", "Recover chi faster"),
                    new SkillNode("+20 Max Chi", "Further expand chi pool"),
                    new SkillNode("+1.0 Chi Regen/s", "Greatly accelerate chi recovery"),
                    new SkillNode("Inner Peace", "-15% Chi cost on all abilities")
            )),
            new Tree("fire_damage", "Inferno", "fire", "DAMAGE", List.of(
                    new SkillNode("+5% Ability Damage", "Small damage boost"),
                    new SkillNode("+10% Ability Damage", "Moderate damage boost"),
                    new SkillNode("+15% Ability Damage", "Significant damage boost"),
                    new SkillNode("+20% Damage vs Burning", "Bonus damage to burning enemies"),
                    new SkillNode("Execute", "2x damage on enemies below 20% HP")
            )),
            new Tree("air_chi", "Wind Reserve", "air", "CHI", List.of(
                    new SkillNode("Max Chi", "Expand your chi pool", 3,
                            List.of("+30 Max Chi", "+75 Max Chi", "+125 Max Chi")),
                    new SkillNode("+0.5 Chi Regen/s", "Recover chi faster"),
                    new SkillNode("+20 Max Chi", "Further expand chi pool"),
                    new SkillNode("+1.0 Chi Regen/s", "Greatly accelerate chi recovery"),
                    new SkillNode("Free Spirit", "-15% Chi cost on all abilities")
            )),
            new Tree("air_damage", "Tempest", "air", "DAMAGE", List.of(
                    new SkillNode("+5% Ability Damage", "Small damage boost"),
                    new SkillNode("+10% Ability Damage", "Moderate damage boost"),
                    new SkillNode("+15% Ability Damage", "Significant damage boost"),
                    new SkillNode("+20% Damage vs Airborne", "Bonus damage to airborne enemies"),
                    new SkillNode("Execute", "2x damage on enemies below 20% HP")
            )),
            new Tree("agility", "Agility", "universal", "UNIVERSAL", List.of(
                    new SkillNode("+5% Move Speed", "Slightly faster movement"),
                    new SkillNode("+10% Move Speed", "Noticeably faster movement"),
                    new SkillNode("+15% Move Speed", "Swift as the wind"),
                    new SkillNode("+20% Jump Height", "Leap higher than normal"),
                    new SkillNode("Wind Step", "15% chance to dodge incoming damage")
            )),
            new Tree("durability", "Durability", "universal", "UNIVERSAL", List.of(
                    new SkillNode("+2 Max Health", "Slightly tougher"),
                    new SkillNode("+4 Max Health", "Noticeably tougher"),
                    new SkillNode("+5% Damage Resist", "Reduce incoming damage"),
                    new SkillNode("+10% Damage Resist", "Significantly reduce damage"),
                    new SkillNode("Iron Skin", "20% chance to negate knockback")
            )),
            new Tree("sneak", "Stealth", "universal", "UNIVERSAL", List.of(
                    new SkillNode("+10% Sneak Speed", "Faster while sneaking"),
                    new SkillNode("+20% Sneak Speed", "Much faster while sneaking"),
                    new SkillNode("-25% Detection", "Harder for mobs to detect you"),
                    new SkillNode("-50% Detection", "Much harder to detect"),
                    new SkillNode("Shadow Step", "Invisible 3s after standing still while sneaking")
            ))
    );

    /**
     * Exact, case-sensitive id match; returns null when no tree has the id, so callers must check
     * for it.
     */
    public static Tree tree(String id) {
        for (Tree t : TREES) {
            if (t.id().equals(id)) return t;
        }
        return null;
    }

    /**
     * Element match ignores case, so "Fire" finds both fire trees; passing "universal" returns the
     * three universal trees, and a null element matches nothing.
     */
    public static List<Tree> treesForElement(String element) {
        List<Tree> result = new ArrayList<>();
        for (Tree t : TREES) {
            if (t.element().equalsIgnoreCase(element)) {
                result.add(t);
            }
        }
        return result;
    }

    /**
     * For "UNIVERSAL" the element argument is ignored and trees are chosen by their element field;
     * any other category must match exactly while the element matches ignoring case, e.g. ("Fire",
     * "CHI") gives only fire_chi. A null category throws.
     */
    public static List<Tree> treesForCategory(String element, String category) {
        List<Tree> result = new ArrayList<>();
        for (Tree t : TREES) {
            if (category.equals("UNIVERSAL") && t.isUniversal()) {
                result.add(t);
            } else if (!category.equals("UNIVERSAL")
                    && t.category().equals(category)
                    && t.element().equalsIgnoreCase(element)) {
                result.add(t);
            }
        }
        return result;
    }

    public static List<Tree> universalTrees() {
        List<Tree> result = new ArrayList<>();
        for (Tree t : TREES) {
            if (t.isUniversal()) {
                result.add(t);
            }
        }
        return result;
    }

    /**
     * Lowercases first, so element case does not matter; unknown elements get the default value
     * and a null element throws.
     */
    public static int elementColor(String element) {
        return switch (element.toLowerCase()) {
            case "water" -> 0xFF338CFF;
            case "earth" -> 0xFF44BB44;
            case "fire" -> 0xFFFF4422;
            case "air" -> 0xFFDDEEFF;
            default -> 0xFF8B75D7;
        };
    }

    /**
     * Universal is checked first, so universal trees never get the chi or damage color, and any
     * other non-chi tree is treated as damage. The chi and damage values are the same constants as
     * the water and fire element colors.
     */
    public static int treeColor(Tree tree) {
        if (tree.isUniversal()) return 0xFFB0B0B0;
        if (tree.isChiTree()) return 0xFF338CFF;
        return 0xFFFF4422;
    }

    /**
     * Case-sensitive, unlike elementColor; unrecognized categories get the value treeColor uses
     * for universal trees, while UNIVERSAL itself maps to the elementColor default.
     */
    public static int categoryColor(String category) {
        return switch (category) {
            case "CHI" -> 0xFF338CFF;
            case "DAMAGE" -> 0xFFFF4422;
            case "UNIVERSAL" -> 0xFF8B75D7;
            default -> 0xFFB0B0B0;
        };
    }

    /**
     * Case-sensitive; an unknown category is returned unchanged as its own label.
     */
    public static String categoryDisplayName(String category) {
        return switch (category) {
            case "CHI" -> "Chi Mastery";
            case "DAMAGE" -> "Damage Mastery";
            case "UNIVERSAL" -> "Universal";
            default -> category;
        };
    }
}
