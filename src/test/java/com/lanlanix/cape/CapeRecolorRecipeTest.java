/*
 * Checks the cape recolour recipe found in the host's recipe manager under cape:cape_recolor. A
 * shapeless grid with one cape and one dye gives a single cape in the dye's colour that keeps the
 * input's damage, while leaving the input stack's colour as it was. Any other mix of capes, dyes
 * or extra items matches nothing. The recipe book gets one display per target colour.
 */
package com.lanlanix.cape;

import static com.lanlanix.cape.CapeTestSupport.host;
import static com.lanlanix.cape.example.CapeHost.cape;
import static com.lanlanix.cape.example.CapeHost.grid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import org.junit.jupiter.api.Test;

class CapeRecolorRecipeTest {
    private final ServerLevel level = new ServerLevel();

    @Test
    void capeAndDyeGiveTheDyesColourKeepingTheCapesDamage() {
        ItemStack worn = cape(DyeColor.WHITE);
        worn.setDamageValue(57);
        // The cape and dye sit at grid slots 3 and 1 with empty slots around them, so matching
        // must not depend on position.
        ItemStack result = host().recipes.craft(grid(ItemStack.EMPTY, new ItemStack(Items.RED_DYE), ItemStack.EMPTY, worn), level).orElseThrow();

        assertTrue(result.is(Cape.WHITE_CAPE.get()));
        assertEquals(DyeColor.RED, CapeColorUtil.getColor(result));
        assertEquals(57, result.getDamageValue());
        assertEquals(1, result.getCount());
        // The input cape is still white, so the result is a separate stack, not the input
        // recoloured in place.
        assertEquals(DyeColor.WHITE, CapeColorUtil.getColor(worn));
    }

    @Test
    void gridsWithoutExactlyOneCapeAndOneDyeMatchNothing() {
        CustomRecipe recipe = recipe();
        // Two capes; two dyes; one extra non-dye item; a cape alone; a dye alone. None holds
        // exactly one cape and one dye.
        List<CraftingInput> grids = List.of(
                grid(cape(DyeColor.RED), cape(DyeColor.BLUE), new ItemStack(Items.RED_DYE)),
                grid(cape(DyeColor.RED), new ItemStack(Items.RED_DYE), new ItemStack(Items.BLUE_DYE)),
                grid(cape(DyeColor.RED), new ItemStack(Items.RED_DYE), new ItemStack(Items.RED_WOOL)),
                grid(cape(DyeColor.RED)),
                grid(new ItemStack(Items.RED_DYE)));
        for (CraftingInput input : grids) {
            assertFalse(recipe.matches(input, level));
            // assemble must also give an empty stack for inputs that do not match, not just
            // matches returning false.
            assertTrue(recipe.assemble(input).isEmpty());
        }
    }

    @Test
    void recipeBookShowsOneEntryPerTargetColour() {
        // One display per DyeColor, indexed by colour id, so displays.get(RED.getId()) is the red
        // target.
        List<RecipeDisplay> displays = recipe().display();
        assertEquals(DyeColor.values().length, displays.size());
        ShapelessCraftingRecipeDisplay red = assertInstanceOf(ShapelessCraftingRecipeDisplay.class, displays.get(DyeColor.RED.getId()));
        assertEquals(new SlotDisplay.ItemSlotDisplay(Items.RED_DYE), red.ingredients().get(1));
        // The cape slot shows every colour except the target as a composite: 15 of the 16
        // DyeColors for red.
        assertEquals(DyeColor.values().length - 1, assertInstanceOf(SlotDisplay.Composite.class, red.ingredients().get(0)).contents().size());
        // Placement needs two ingredients, a cape and a dye, matching the two-item grids that
        // craft.
        assertEquals(2, recipe().placementInfo().ingredients().size());
    }

    private static CustomRecipe recipe() {
        return host().recipes.recipes().get(Identifier.fromNamespaceAndPath("cape", "cape_recolor"));
    }
}
