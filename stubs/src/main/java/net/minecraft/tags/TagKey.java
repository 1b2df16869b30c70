/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;

/** A tag; its members are read from data/&lt;namespace&gt;/tags/&lt;registry&gt;/&lt;path&gt;.json on the classpath. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    private static final Map<TagKey<?>, Set<Identifier>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    /** The ids of the tag's members, from every file of that name on the classpath. */
    public Set<Identifier> members() {
        return MEMBERS.computeIfAbsent(this, TagKey::load);
    }

    private static Set<Identifier> load(TagKey<?> tag) {
        Set<Identifier> members = new LinkedHashSet<>();
        String file = "data/" + tag.location.getNamespace() + "/tags/" + tag.registry.location().getPath() + "/" + tag.location.getPath() + ".json";
        for (JsonObject json : ResourceManager.readAll(file)) {
            for (JsonElement value : json.getAsJsonArray("values")) {
                // Nested "#tag" entries stay unexpanded and "replace" is ignored; Minecraft
                // resolves both.
                members.add(Identifier.parse(value.getAsString()));
            }
        }
        return members;
    }
}
