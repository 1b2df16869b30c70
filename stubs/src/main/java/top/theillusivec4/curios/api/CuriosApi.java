/* Replacement for the Curios API (not the real class): a small working curio inventory, only what the cape mod calls and the host needs. */
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {
    }

    /** Every living entity has one curio inventory, empty until the host gives it slots. */
    public static synchronized Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        // Never empty here; Curios gives empty for entities without the capability.
        return Optional.of(INVENTORIES.computeIfAbsent(entity, ICuriosItemHandler::new));
    }

    /** Tells the clients that the stack in that slot broke; here the entity's inventory keeps the notice. */
    public static void broadcastCurioBreakEvent(SlotContext slotContext) {
        getCuriosInventory(slotContext.entity()).ifPresent(inventory -> inventory.getBrokenSlots().add(slotContext));
    }
}
