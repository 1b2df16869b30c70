/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Loads recipe files through the serializer registered under each file's type, and crafts with them. */
public final class RecipeManager {
    private final Map<Identifier, CustomRecipe> recipes = new LinkedHashMap<>();

    /** Loads data/&lt;namespace&gt;/recipe/&lt;path&gt;.json for each id. */
    public RecipeManager(Identifier... ids) {
        Registry<RecipeSerializer<?>> serializers = BuiltInRegistries.get(Registries.RECIPE_SERIALIZER);
        for (Identifier id : ids) {
            JsonObject json = ResourceManager.read("data/" + id.getNamespace() + "/recipe/" + id.getPath() + ".json");
            Identifier type = Identifier.parse(json.get("type").getAsString());
            RecipeSerializer<?> serializer = serializers.getValue(type);
            if (serializer == null) {
                throw new IllegalStateException("Unknown recipe type " + type + " in " + id);
            }
            recipes.put(id, (CustomRecipe) serializer.codec().decode(json));
        }
    }

    public Map<Identifier, CustomRecipe> recipes() {
        return recipes;
    }

    /** The result of the first recipe that matches the grid. */
    public Optional<ItemStack> craft(CraftingInput input, Level level) {
        return recipes.values().stream().filter(recipe -> recipe.matches(input, level)).findFirst().map(recipe -> recipe.assemble(input));
    }
}
