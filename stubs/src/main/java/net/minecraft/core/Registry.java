/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A registry of values under ids. */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> idByValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * This stub accepts registrations at any time, while the game's registries are frozen after
     * startup and throw on any later register.
     */
    public <V extends T> V register(Identifier id, V value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        byId.put(id, value);
        idByValue.put(value, id);
        return value;
    }

    public Identifier getKey(T value) {
        return idByValue.get(value);
    }

    public T getValue(Identifier id) {
        return byId.get(id);
    }

    public Holder<T> getOrThrow(ResourceKey<T> entryKey) {
        T value = byId.get(entryKey.location());
        if (value == null) {
            throw new IllegalStateException("Missing element " + entryKey);
        }
        return new Holder<>(entryKey, value);
    }
}
