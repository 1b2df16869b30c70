/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

/** A crafting recipe whose rules are code rather than a pattern. */
public abstract class CustomRecipe {
    public abstract boolean matches(CraftingInput input, Level level);

    public abstract ItemStack assemble(CraftingInput input);

    public abstract RecipeSerializer<? extends CustomRecipe> getSerializer();

    public abstract String group();

    public abstract CraftingBookCategory category();

    public abstract boolean isSpecial();

    public abstract PlacementInfo placementInfo();

    public abstract List<RecipeDisplay> display();
}
