/*
 * Indexes abilities by lower-cased element name and then by slot number, so lookups ignore the
 * case of the element. A second ability registered with the same element and slot replaces the
 * first, and listing returns an element's abilities ordered by slot.
 */
package com.zallelin.core.api;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class AbilityRegistry {
    private final Map<String, Map<Integer, BendingAbility>> abilities = new HashMap<>();

    public void register(BendingAbility ability) {
        abilities.computeIfAbsent(ability.element().toLowerCase(Locale.ROOT), ignored -> new HashMap<>())
                .put(ability.slot(), ability);
    }

    public Optional<BendingAbility> ability(String element, int slot) {
        // An unknown element falls back to an empty map, so the result is an empty Optional rather
        // than an error.
        return Optional.ofNullable(abilities.getOrDefault(element.toLowerCase(Locale.ROOT), Map.of()).get(slot));
    }

    public List<BendingAbility> abilities(String element) {
        return abilities.getOrDefault(element.toLowerCase(Locale.ROOT), Map.of()).values().stream()
                .sorted(Comparator.comparingInt(BendingAbility::slot))
                .toList();
    }

    public Set<String> elements() {
        // Read-only view of the live key set, so elements registered later still show up in it.
        return Collections.unmodifiableSet(abilities.keySet());
    }
}
