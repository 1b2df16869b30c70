/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The vanilla items that the cape mod names, registered under their minecraft: ids. */
public final class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item CRAFTING_TABLE = register("crafting_table", new Item.Properties());
    /**
     * Only durability is set here, while the game's elytra also has a chest equipment component, a
     * glider component, a rarity and a repair item, so get returns null for those.
     */
    public static final Item ELYTRA = register("elytra", new Item.Properties().durability(432));
    public static final Item WHITE_WOOL = register("white_wool", new Item.Properties());
    public static final Item ORANGE_WOOL = register("orange_wool", new Item.Properties());
    public static final Item MAGENTA_WOOL = register("magenta_wool", new Item.Properties());
    public static final Item LIGHT_BLUE_WOOL = register("light_blue_wool", new Item.Properties());
    public static final Item YELLOW_WOOL = register("yellow_wool", new Item.Properties());
    public static final Item LIME_WOOL = register("lime_wool", new Item.Properties());
    public static final Item PINK_WOOL = register("pink_wool", new Item.Properties());
    public static final Item GRAY_WOOL = register("gray_wool", new Item.Properties());
    public static final Item LIGHT_GRAY_WOOL = register("light_gray_wool", new Item.Properties());
    public static final Item CYAN_WOOL = register("cyan_wool", new Item.Properties());
    public static final Item PURPLE_WOOL = register("purple_wool", new Item.Properties());
    public static final Item BLUE_WOOL = register("blue_wool", new Item.Properties());
    public static final Item BROWN_WOOL = register("brown_wool", new Item.Properties());
    public static final Item GREEN_WOOL = register("green_wool", new Item.Properties());
    public static final Item RED_WOOL = register("red_wool", new Item.Properties());
    public static final Item BLACK_WOOL = register("black_wool", new Item.Properties());
    public static final Item WHITE_DYE = register("white_dye", new Item.Properties());
    public static final Item ORANGE_DYE = register("orange_dye", new Item.Properties());
    public static final Item MAGENTA_DYE = register("magenta_dye", new Item.Properties());
    public static final Item LIGHT_BLUE_DYE = register("light_blue_dye", new Item.Properties());
    public static final Item YELLOW_DYE = register("yellow_dye", new Item.Properties());
    public static final Item LIME_DYE = register("lime_dye", new Item.Properties());
    public static final Item PINK_DYE = register("pink_dye", new Item.Properties());
    public static final Item GRAY_DYE = register("gray_dye", new Item.Properties());
    public static final Item LIGHT_GRAY_DYE = register("light_gray_dye", new Item.Properties());
    public static final Item CYAN_DYE = register("cyan_dye", new Item.Properties());
    public static final Item PURPLE_DYE = register("purple_dye", new Item.Properties());
    public static final Item BLUE_DYE = register("blue_dye", new Item.Properties());
    public static final Item BROWN_DYE = register("brown_dye", new Item.Properties());
    public static final Item GREEN_DYE = register("green_dye", new Item.Properties());
    public static final Item RED_DYE = register("red_dye", new Item.Properties());
    public static final Item BLACK_DYE = register("black_dye", new Item.Properties());

    private Items() {
    }

    private static Item register(String name, Item.Properties properties) {
        return BuiltInRegistries.ITEM.register(Identifier.fromNamespaceAndPath("minecraft", name), new Item(properties));
    }
}
