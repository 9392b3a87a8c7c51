/* Stand-in for Fabric API: the HUD elements mods add, drawn in order each frame. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Event<HudElement> ELEMENTS = new Event<>(elements -> (graphics, deltaTracker) ->
            elements.forEach(element -> element.extractRenderState(graphics, deltaTracker)));

    private HudElementRegistry() {
    }

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.register(element);
    }

    /** Stand-in only: draws every added element. */
    public static HudElement all() {
        return ELEMENTS.invoker();
    }
}
