/*
 * Stores a cape's dye as an int in the stack's custom data and mirrors it as a float custom model
 * data value. It reads the dye back with WHITE as the fallback for a missing or out-of-range id.
 */
package com.lanlanix.cape;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;

public final class CapeColorUtil {
    private static final String DYE_KEY = "CapeDye";

    private CapeColorUtil() {
    }

    /**
     * Writes both components; the float entry equals the dye id, so id 3 becomes 3.0F.
     */
    public static void setColor(ItemStack stack, DyeColor color) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(DYE_KEY, color.getId()));
        // Provide a float custom model data value for per-dye model selection.
        stack.set(
                DataComponents.CUSTOM_MODEL_DATA,
                new CustomModelData(List.of((float) color.getId()), List.of(), List.of(), List.of())
        );
    }

    /**
     * Returns WHITE when the key is absent or when the stored id falls outside the DyeColor range.
     */
    public static DyeColor getColor(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null || !customData.contains(DYE_KEY)) {
            return DyeColor.WHITE;
        }

        CompoundTag tag = customData.copyTag();
        int id = tag.getIntOr(DYE_KEY, DyeColor.WHITE.getId());
        if (id < 0 || id >= DyeColor.values().length) {
            return DyeColor.WHITE;
        }

        return DyeColor.byId(id);
    }

    public static int getRgb(ItemStack stack) {
        DyeColor color = getColor(stack);
        // Masks off the top byte so only the 24 RGB bits remain.
        return color.getTextureDiffuseColor() & 0xFFFFFF;
    }

    public static int getArgb(ItemStack stack) {
        // Forces full opacity by setting alpha to 0xFF over the RGB from getRgb.
        return 0xFF000000 | getRgb(stack);
    }
}
