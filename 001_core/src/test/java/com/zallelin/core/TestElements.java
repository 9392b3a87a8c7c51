/*
 * Registers abilities into ZalleLinCore's registry when the loader initialises the mod, and
 * records each cast in CASTS for the tests to compare.
 */
package com.zallelin.core;

import com.zallelin.core.api.Activation;
import com.zallelin.core.api.BendingContext;
import com.zallelin.core.api.SimpleAbility;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ModInitializer;

/** The tests' element mod: per element, slot 1 answers punches and slot 2 shift; air's slot 3 every tick for 1 chi. */
public final class TestElements implements ModInitializer {
    /** "player ability activation" for each cast, in order. */
    static final List<String> CASTS = new ArrayList<>();

    @Override
    public void onInitialize() {
        // Cleared on each initialisation so every Game's cast list begins empty.
        CASTS.clear();
        for (String element : List.of("water", "earth", "fire", "air")) {
            register(element, 1, 12.0f, Activation.PUNCH, Activation.SHIFT_PUNCH);
            register(element, 2, 12.0f, Activation.SHIFT_TAP, Activation.SHIFT_HOLD, Activation.SHIFT_RELEASE);
        }
        register("air", 3, 1.0f, Activation.TICK);
    }

    private static void register(String element, int slot, float chiCost, Activation... activations) {
        // Each ability is named element and slot, such as "fire 2", with the description "test
        // move 2"; execute appends the player name, that name and the activation, such as "Steve
        // water 1 PUNCH".
        ZalleLinCore.registry().register(new SimpleAbility(element, slot, element + " " + slot, "test move " + slot,
                Set.of(activations), chiCost) {
            @Override
            public void execute(BendingContext context) {
                CASTS.add(context.player().getName().getString() + " " + name() + " " + context.activation());
            }
        });
    }
}
