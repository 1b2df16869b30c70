/* Replacement for the Curios API (not the real class): a small working curio inventory, only what the cape mod calls and the host needs. */
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {
}
