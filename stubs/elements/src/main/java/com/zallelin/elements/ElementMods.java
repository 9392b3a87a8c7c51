/* Stand-in for the element mods (water, earth, fire and air bending): registers their abilities with the core,
 * each of which tells the player in chat its name and how it was activated. */
package com.zallelin.elements;

import com.zallelin.core.ZalleLinCore;
import com.zallelin.core.api.Activation;
import com.zallelin.core.api.BendingContext;
import com.zallelin.core.api.SimpleAbility;

import java.util.List;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.minecraft.network.chat.Component;

public final class ElementMods implements ModInitializer {
    @Override
    public void onInitialize() {
        for (String element : List.of("water", "earth", "fire", "air")) {
            String name = element.substring(0, 1).toUpperCase() + element.substring(1);
            ZalleLinCore.registry().register(new TellingAbility(element, 1, name + " Strike",
                    "Punch to strike; sneak and punch for a heavy strike",
                    Set.of(Activation.PUNCH, Activation.SHIFT_PUNCH), 12.0f));
            ZalleLinCore.registry().register(new TellingAbility(element, 2, name + " Shield",
                    "Tap shift to raise, hold shift to keep it up, release to let go",
                    Set.of(Activation.SHIFT_TAP, Activation.SHIFT_HOLD, Activation.SHIFT_RELEASE), 12.0f));
        }
        ZalleLinCore.registry().register(new TellingAbility("air", 3, "Air Glide",
                "Hold this slot to glide; costs 1 chi a tick", Set.of(Activation.TICK), 1.0f));
    }

    private static final class TellingAbility extends SimpleAbility {
        private TellingAbility(String element, int slot, String name, String usage, Set<Activation> activations, float chiCost) {
            super(element, slot, name, usage, activations, chiCost);
        }

        @Override
        public void execute(BendingContext context) {
            context.player().sendSystemMessage(Component.literal(name() + ": " + context.activation()));
        }
    }
}
