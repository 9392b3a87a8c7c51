/*
 * Base for abilities whose element, slot, name, usage text, activation set and chi cost are fixed
 * fields assigned once in the constructor. Subclasses supply the behaviour, and the shorter
 * constructor charges the default cost of 12 chi.
 */
package com.zallelin.core.api;

import java.util.Set;

public abstract class SimpleAbility implements BendingAbility {
    private static final float DEFAULT_CHI_COST = 12.0f;

    /**
     * Kept as given; AbilityRegistry lower-cases it only for its own lookup keys, so element()
     * returns the original spelling.
     */
    private final String element;
    private final int slot;
    private final String name;
    private final String usage;
    private final Set<Activation> activations;
    private final float chiCost;

    protected SimpleAbility(String element, int slot, String name, String usage, Set<Activation> activations) {
        this(element, slot, name, usage, activations, DEFAULT_CHI_COST);
    }

    /**
     * All values are stored as passed, with no checks for null or a negative cost.
     */
    protected SimpleAbility(String element, int slot, String name, String usage, Set<Activation> activations, float chiCost) {
        this.element = element;
        this.slot = slot;
        this.name = name;
        this.usage = usage;
        this.activations = activations;
        this.chiCost = chiCost;
    }

    @Override
    public String element() {
        return element;
    }

    @Override
    public int slot() {
        return slot;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String usage() {
        return usage;
    }

    @Override
    public Set<Activation> activations() {
        return activations;
    }

    @Override
    public float chiCost() {
        return chiCost;
    }
}
