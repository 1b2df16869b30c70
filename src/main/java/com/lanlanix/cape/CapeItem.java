/*
 * Defines the wearable cape as a single-stack, damageable item that is repaired with wool, can be
 * enchanted and is worn in a Curios slot. While worn, it adds a flat armor bonus, and its
 * displayed name is chosen from the stack's dye color.
 */
package com.lanlanix.cape;

import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TooltipDisplay;

import top.theillusivec4.curios.api.CurioAttributeModifiers;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class CapeItem extends Item implements ICurioItem {
    /**
     * Every stack uses the same id, so the modifier is identified consistently each time the cape
     * is worn.
     */
    private static final Identifier CAPE_ARMOR_ID = Identifier.fromNamespaceAndPath("cape", "white_cape_armor");
    private static final int CAPE_DURABILITY = 230;
    private static final int CAPE_ENCHANTABILITY = 15;
    private static final double CAPE_ARMOR_VALUE = 2.0D;

    public CapeItem(Properties properties) {
        super(properties
            .stacksTo(1)
            .durability(CAPE_DURABILITY)
            .repairable(ItemTags.WOOL)
            .enchantable(CAPE_ENCHANTABILITY)
            // Hide the enchantable component from the tooltip.
            .component(DataComponents.TOOLTIP_DISPLAY, new TooltipDisplay(
                false,
                new LinkedHashSet<>(List.of(DataComponents.ENCHANTABLE))
            )));
    }

    @Override
    public CurioAttributeModifiers getDefaultCurioAttributeModifiers(ItemStack stack) {
        // Adds 2 armor with ADD_VALUE for the "cape" slot; this is built afresh on every call, the
        // same for every stack.
        return CurioAttributeModifiers.builder()
            .addModifier(
                Attributes.ARMOR,
                new AttributeModifier(
                    CAPE_ARMOR_ID,
                    CAPE_ARMOR_VALUE,
                    AttributeModifier.Operation.ADD_VALUE
                ),
                "cape"
            )
            .build();
    }

    @Override
    public Component getName(ItemStack stack) {
        // The translation key ends in the dye color's name; for example, a stack whose color
        // resolves to red uses "item.cape.white_cape.red".
        DyeColor color = CapeColorUtil.getColor(stack);
        return Component.translatable("item.cape.white_cape." + color.getName());
    }
}
