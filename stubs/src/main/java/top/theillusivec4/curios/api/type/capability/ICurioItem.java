/* Replacement for the Curios API (not the real class): a small working curio inventory, only what the cape mod calls and the host needs. */
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.CurioAttributeModifiers;

public interface ICurioItem {
    default CurioAttributeModifiers getDefaultCurioAttributeModifiers(ItemStack stack) {
        return CurioAttributeModifiers.EMPTY;
    }
}
