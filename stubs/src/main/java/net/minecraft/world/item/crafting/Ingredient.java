/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public final class Ingredient {
    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    public static Ingredient of(Item... items) {
        return new Ingredient(List.of(items));
    }

    /** One item shows as itself; several cycle through a composite. */
    public SlotDisplay display() {
        if (items.size() == 1) {
            return new SlotDisplay.ItemSlotDisplay(items.get(0));
        }
        List<SlotDisplay> displays = new ArrayList<>();
        for (Item item : items) {
            displays.add(new SlotDisplay.ItemSlotDisplay(item));
        }
        return new SlotDisplay.Composite(displays);
    }
}
