/* Replacement for the Curios API (not the real class): a small working curio inventory, only what the cape mod calls and the host needs. */
package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.core.NonNullList;

/** The slots of one type: their stacks and whether each is rendered. */
public final class ICurioStacksHandler {
    private final IDynamicStackHandler stacks = new IDynamicStackHandler();
    private final NonNullList<Boolean> renders = NonNullList.withSize(0, true);

    public IDynamicStackHandler getStacks() {
        return stacks;
    }

    public NonNullList<Boolean> getRenders() {
        return renders;
    }

    public void grow(int amount) {
        for (int i = 0; i < amount; i++) {
            stacks.grow();
            renders.add(true);
        }
    }
}
