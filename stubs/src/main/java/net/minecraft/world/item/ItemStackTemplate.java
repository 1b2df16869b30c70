/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.component.DataComponentType;

/** An immutable description of a stack: item, count and the components set on it. */
public record ItemStackTemplate(Item item, int count, Map<DataComponentType<?>, Object> components) {
    public static ItemStackTemplate fromNonEmptyStack(ItemStack stack) {
        if (stack.isEmpty()) {
            throw new IllegalArgumentException("Stack must not be empty");
        }
        return new ItemStackTemplate(stack.getItem(), stack.getCount(), Map.copyOf(stack.getComponentsPatch()));
    }
}
