/* Replacement for the Curios API (not the real class): a small working curio inventory, only what the cape mod calls and the host needs. */
package top.theillusivec4.curios.api.type.capability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/** One entity's curio inventory: its slot types, each with its stacks and visibility flags. */
public final class ICuriosItemHandler {
    private final LivingEntity wearer;
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();
    private final List<SlotContext> brokenSlots = new ArrayList<>();

    public ICuriosItemHandler(LivingEntity wearer) {
        this.wearer = wearer;
    }

    public Map<String, ICurioStacksHandler> getCurios() {
        return Collections.unmodifiableMap(curios);
    }

    public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
        return Optional.ofNullable(curios.get(identifier));
    }

    /** Gives the entity that many more slots of a type, visible and empty. */
    public ICurioStacksHandler addSlots(String identifier, int amount) {
        ICurioStacksHandler handler = curios.computeIfAbsent(identifier, id -> new ICurioStacksHandler());
        handler.grow(amount);
        return handler;
    }

    /** The non-empty stacks in the named slot types, with the context of each slot. */
    public List<SlotResult> findCurios(String... identifiers) {
        List<SlotResult> results = new ArrayList<>();
        for (String identifier : Arrays.asList(identifiers)) {
            ICurioStacksHandler handler = curios.get(identifier);
            if (handler == null) {
                continue;
            }
            for (int index = 0; index < handler.getStacks().getSlots(); index++) {
                ItemStack stack = handler.getStacks().getStackInSlot(index);
                if (!stack.isEmpty()) {
                    boolean visible = index < handler.getRenders().size() && handler.getRenders().get(index);
                    results.add(new SlotResult(new SlotContext(identifier, wearer, index, false, visible), stack));
                }
            }
        }
        return results;
    }

    /** The slots whose stacks broke, as broadcast to the clients. */
    public List<SlotContext> getBrokenSlots() {
        return brokenSlots;
    }
}
