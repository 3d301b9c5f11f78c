// Stand-in for PlaceholderAPI's LocalExpansionManager: the registered expansions by identifier.
package me.clip.placeholderapi.expansion.manager;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

public class LocalExpansionManager {
    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    public boolean register(PlaceholderExpansion expansion) {
        String identifier = expansion.getIdentifier();
        if (identifier == null || identifier.isBlank()) return false;
        if (!expansion.canRegister()) return false;
        // Unlike PlaceholderAPI, no register event fires and a Listener expansion gets no event
        // registration here.
        expansions.put(identifier.toLowerCase(Locale.ROOT), expansion);
        return true;
    }

    public Optional<PlaceholderExpansion> findExpansionByIdentifier(String identifier) {
        return Optional.ofNullable(expansions.get(identifier.toLowerCase(Locale.ROOT)));
    }
}
