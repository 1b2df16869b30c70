/* Stand-in for NeoForge (not the real class): only what the cape mod calls and the host needs. */
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Loads the modifiers that data/neoforge/loot_modifiers/global_loot_modifiers.json lists, each through
 * the codec registered under its file's type, and runs them over generated loot.
 */
public final class LootModifierManager {
    private final List<IGlobalLootModifier> modifiers = new ArrayList<>();

    public LootModifierManager() {
        Registry<MapCodec<? extends IGlobalLootModifier>> codecs = BuiltInRegistries.get(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        // Every listing file's entries are appended here, and the "replace" field is never read;
        // in NeoForge a listing that sets "replace" to true drops the entries gathered before it.
        for (JsonObject list : ResourceManager.readAll("data/neoforge/loot_modifiers/global_loot_modifiers.json")) {
            for (JsonElement entry : list.getAsJsonArray("entries")) {
                Identifier id = Identifier.parse(entry.getAsString());
                JsonObject json = ResourceManager.read("data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json");
                Identifier type = Identifier.parse(json.get("type").getAsString());
                MapCodec<? extends IGlobalLootModifier> codec = codecs.getValue(type);
                if (codec == null) {
                    throw new IllegalStateException("Unknown loot modifier type " + type + " in " + id);
                }
                modifiers.add(codec.decode(json));
            }
        }
    }

    public List<IGlobalLootModifier> getAllLootMods() {
        return List.copyOf(modifiers);
    }

    public ObjectArrayList<ItemStack> modifyLoot(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        ObjectArrayList<ItemStack> loot = generatedLoot;
        for (IGlobalLootModifier modifier : modifiers) {
            loot = modifier.apply(loot, context);
        }
        return loot;
    }
}
