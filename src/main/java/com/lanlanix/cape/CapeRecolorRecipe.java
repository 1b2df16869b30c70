/*
 * A shapeless crafting recipe that takes exactly one item from the recolorable_capes tag and
 * exactly one vanilla dye, and returns one copy of that cape with its color set from the dye.
 * matches and assemble run the same scan over the grid; a second cape, a second dye or any other
 * non-empty item rejects the grid. Recipe-book data comes from separate code: placementInfo and
 * display are built from the white cape item, with one display per DyeColor whose input cycles
 * through capes of every other color.
 */
package com.lanlanix.cape;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

public final class CapeRecolorRecipe extends CustomRecipe {
    /**
     * Matching uses this item tag, while the ingredients below, used only for placement, name just
     * the white cape item.
     */
    private static final TagKey<Item> RECOLORABLE_CAPES =
            ItemTags.create(Identifier.fromNamespaceAndPath("cape", "recolorable_capes"));
    private static final Ingredient CAPE_INGREDIENT = Ingredient.of(Cape.WHITE_CAPE.get());
    /**
     * Lists the same sixteen dyes that colorFromDye accepts.
     */
    private static final Ingredient DYE_INGREDIENT = Ingredient.of(
            Items.WHITE_DYE,
            Items.ORANGE_DYE,
            Items.MAGENTA_DYE,
            Items.LIGHT_BLUE_DYE,
            Items.YELLOW_DYE,
            Items.LIME_DYE,
            Items.PINK_DYE,
            Items.GRAY_DYE,
            Items.LIGHT_GRAY_DYE,
            Items.CYAN_DYE,
            Items.PURPLE_DYE,
            Items.BLUE_DYE,
            Items.BROWN_DYE,
            Items.GREEN_DYE,
            Items.RED_DYE,
            Items.BLACK_DYE);

    /**
     * Slot positions do not matter; an empty grid or a grid with only a cape or only a dye fails
     * the final check. A cape dyed its current color still matches, since colors are never
     * compared.
     */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        ItemStack cape = ItemStack.EMPTY;
        DyeColor dye = null;

        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }

            // The tag is checked first, so a tagged item is never considered as a dye.
            if (stack.is(RECOLORABLE_CAPES)) {
                if (!cape.isEmpty()) {
                    return false;
                }
                cape = stack;
                continue;
            }

            DyeColor candidate = colorFromDye(stack);
            // Any item that is neither a tagged cape nor a recognized dye rejects the whole grid.
            if (candidate == null || dye != null) {
                return false;
            }
            dye = candidate;
        }

        return !cape.isEmpty() && dye != null;
    }

    /**
     * Repeats the validation of matches and signals failure with an empty stack instead of false.
     */
    @Override
    public ItemStack assemble(CraftingInput input) {
        ItemStack cape = ItemStack.EMPTY;
        DyeColor dye = null;

        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }

            if (stack.is(RECOLORABLE_CAPES)) {
                if (!cape.isEmpty()) {
                    return ItemStack.EMPTY;
                }
                cape = stack;
                continue;
            }

            DyeColor candidate = colorFromDye(stack);
            if (candidate == null || dye != null) {
                return ItemStack.EMPTY;
            }
            dye = candidate;
        }

        if (cape.isEmpty() || dye == null) {
            return ItemStack.EMPTY;
        }

        // The result is a one-item copy that keeps the source cape's other data; only the color is
        // set afterwards.
        ItemStack result = cape.copyWithCount(1);
        CapeColorUtil.setColor(result, dye);
        return result;
    }

    /**
     * Requires at least two slots, so 1x2 and 2x1 grids qualify and 1x1 does not.
     */
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<? extends CustomRecipe> getSerializer() {
        return Cape.CAPE_RECOLOR.get();
    }

    @Override
    public String group() {
        return "cape_recolor";
    }

    @Override
    public CraftingBookCategory category() {
        return CraftingBookCategory.EQUIPMENT;
    }

    @Override
    public boolean isSpecial() {
        return false;
    }

    @Override
    public PlacementInfo placementInfo() {
        // Placement advertises a white cape plus any dye, independent of the tag used for
        // matching.
        return PlacementInfo.create(List.of(CAPE_INGREDIENT, DYE_INGREDIENT));
    }

    @Override
    public List<RecipeDisplay> display() {
        // Produces one display per DyeColor, sixteen in all, each pairing the matching dye with a
        // cape of that color as the result, at a crafting table.
        List<RecipeDisplay> displays = new ArrayList<>();
        for (DyeColor targetColor : DyeColor.values()) {
            SlotDisplay sourceCapeDisplay = sourceCapeDisplayForTarget(targetColor);
            SlotDisplay fixedDyeDisplay = Ingredient.of(dyeItemForColor(targetColor)).display();
            SlotDisplay fixedResultDisplay = new SlotDisplay.ItemStackSlotDisplay(templateFromCapeColor(targetColor));

            displays.add(new ShapelessCraftingRecipeDisplay(
                    List.of(sourceCapeDisplay, fixedDyeDisplay),
                    fixedResultDisplay,
                    new SlotDisplay.ItemSlotDisplay(Items.CRAFTING_TABLE)));
        }

        return displays;
    }

    /**
     * Fifteen variants: every color except the target, so a display never shows a cape being dyed
     * to the color it already has.
     */
    private static SlotDisplay sourceCapeDisplayForTarget(DyeColor targetColor) {
        List<SlotDisplay> variants = new ArrayList<>();
        for (DyeColor color : DyeColor.values()) {
            if (color == targetColor) {
                continue;
            }
            variants.add(new SlotDisplay.ItemStackSlotDisplay(templateFromCapeColor(color)));
        }
        return new SlotDisplay.Composite(variants);
    }

    /**
     * Only items registered under the "minecraft" namespace count, so a modded item whose path is
     * "red_dye" returns null.
     */
    private static DyeColor colorFromDye(ItemStack stack) {
        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (itemId == null || !"minecraft".equals(itemId.getNamespace())) {
            return null;
        }
        return switch (itemId.getPath()) {
            case "white_dye" -> DyeColor.WHITE;
            case "orange_dye" -> DyeColor.ORANGE;
            case "magenta_dye" -> DyeColor.MAGENTA;
            case "light_blue_dye" -> DyeColor.LIGHT_BLUE;
            case "yellow_dye" -> DyeColor.YELLOW;
            case "lime_dye" -> DyeColor.LIME;
            case "pink_dye" -> DyeColor.PINK;
            case "gray_dye" -> DyeColor.GRAY;
            case "light_gray_dye" -> DyeColor.LIGHT_GRAY;
            case "cyan_dye" -> DyeColor.CYAN;
            case "purple_dye" -> DyeColor.PURPLE;
            case "blue_dye" -> DyeColor.BLUE;
            case "brown_dye" -> DyeColor.BROWN;
            case "green_dye" -> DyeColor.GREEN;
            case "red_dye" -> DyeColor.RED;
            case "black_dye" -> DyeColor.BLACK;
            default -> null;
        };
    }

    /**
     * Displays always start from the white cape item, recolored through CapeColorUtil.
     */
    private static ItemStack createCapeStack(DyeColor color) {
        ItemStack stack = new ItemStack(Cape.WHITE_CAPE.get());
        CapeColorUtil.setColor(stack, color);
        return stack;
    }

    private static ItemStackTemplate templateFromCapeColor(DyeColor color) {
        return ItemStackTemplate.fromNonEmptyStack(createCapeStack(color));
    }

    private static Item dyeItemForColor(DyeColor color) {
        // The switch covers every DyeColor constant, so it needs no default branch.
        return switch (color) {
            case WHITE -> Items.WHITE_DYE;
            case ORANGE -> Items.ORANGE_DYE;
            case MAGENTA -> Items.MAGENTA_DYE;
            case LIGHT_BLUE -> Items.LIGHT_BLUE_DYE;
            case YELLOW -> Items.YELLOW_DYE;
            case LIME -> Items.LIME_DYE;
            case PINK -> Items.PINK_DYE;
            case GRAY -> Items.GRAY_DYE;
            case LIGHT_GRAY -> Items.LIGHT_GRAY_DYE;
            case CYAN -> Items.CYAN_DYE;
            case PURPLE -> Items.PURPLE_DYE;
            case BLUE -> Items.BLUE_DYE;
            case BROWN -> Items.BROWN_DYE;
            case GREEN -> Items.GREEN_DYE;
            case RED -> Items.RED_DYE;
            case BLACK -> Items.BLACK_DYE;
        };
    }
}
