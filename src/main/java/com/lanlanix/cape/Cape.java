/*
 * Registers the cape item, its creative tab, a global loot modifier codec and a recipe serializer
 * through deferred registers, and hooks two game events. After a server player takes damage, each
 * cape worn in any Curios slot loses durability scaled from that damage. In an anvil, a cape
 * paired with wool of a colour other than its own dye is blocked. The deferred registers must be
 * attached to the mod event bus in the constructor before any holder is resolved with get().
 */
package com.lanlanix.cape;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

@Mod(Cape.MODID)
public class Cape {
    public static final String MODID = "cape";

    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Item register; every cape colour is this same WHITE_CAPE item, with the dye stored on the
     * stack by CapeColorUtil.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIER_SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, MODID);
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, MODID);

    public static final DeferredItem<Item> WHITE_CAPE = ITEMS.registerItem("white_cape", CapeItem::new);
    /**
     * Binds the loot modifier codec to an id, so data-driven global loot modifier definitions can
     * refer to it by name.
     */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<CapeChestLootModifier>> STRUCTURE_CAPE_LOOT =
            LOOT_MODIFIER_SERIALIZERS.register("structure_cape_loot", () -> CapeChestLootModifier.CODEC);
    /**
     * Resolved lazily; the serializer itself is built by createCapeRecolorSerializer.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<CapeRecolorRecipe>> CAPE_RECOLOR =
            RECIPE_SERIALIZERS.register("cape_recolor", Cape::createCapeRecolorSerializer);
    /**
     * Damage taken per point of durability lost. A 9 damage hit costs floor(9 / 4) = 2 points, and
     * any hit below 8 costs 1 because the loss is raised to at least 1.
     */
    private static final float CAPE_DURABILITY_DAMAGE_DIVISOR = 4.0F;

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CAPE_TAB = CREATIVE_MODE_TABS.register("cape_tab", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.cape"))
            .icon(() -> WHITE_CAPE.get().getDefaultInstance())
            .displayItems((parameters, output) -> {
                // Fills the tab with one cape stack per dye colour, in DyeColor order.
                for (DyeColor color : DyeColor.values()) {
                    output.accept(createCapeStack(color));
                }
            }).build());

    public Cape(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        LOOT_MODIFIER_SERIALIZERS.register(modEventBus);
        RECIPE_SERIALIZERS.register(modEventBus);

        NeoForge.EVENT_BUS.register(this);
    }

    /**
     * The item is always the base cape; the colour lives only in the components written by
     * setColor.
     */
    private static ItemStack createCapeStack(DyeColor color) {
        ItemStack stack = new ItemStack(WHITE_CAPE.get());
        CapeColorUtil.setColor(stack, color);
        return stack;
    }

    /**
     * The recipe holds no data, so one shared instance is wrapped in unit codecs: decoding any
     * recipe entry or network payload yields that same object.
     */
    private static RecipeSerializer<CapeRecolorRecipe> createCapeRecolorSerializer() {
        CapeRecolorRecipe recipe = new CapeRecolorRecipe();
        MapCodec<CapeRecolorRecipe> codec = MapCodec.unit(recipe);
        StreamCodec<RegistryFriendlyByteBuf, CapeRecolorRecipe> streamCodec = StreamCodec.unit(recipe);
        return new RecipeSerializer<>(codec, streamCodec);
    }

    @SubscribeEvent
    public void onLivingDamagePost(LivingDamageEvent.Post event) {
        LivingEntity entity = event.getEntity();
        // Only server-side players are handled, so durability changes run on the logical server
        // alone.
        if (!(entity instanceof ServerPlayer serverPlayer) || entity.level().isClientSide()) {
            return;
        }

        // Uses the damage after reductions; a hit fully absorbed to 0 or less costs no durability.
        float damageTaken = event.getNewDamage();
        if (damageTaken <= 0.0F) {
            return;
        }

        int durabilityLoss = Math.max(1, Mth.floor(damageTaken / CAPE_DURABILITY_DAMAGE_DIVISOR));
        ServerLevel level = serverPlayer.level();

        // Does nothing when the player has no Curios inventory. Every slot type is scanned, so
        // capes in several slots each take the full loss.
        CuriosApi.getCuriosInventory(serverPlayer).ifPresent(handler -> {
            for (Map.Entry<String, ICurioStacksHandler> entry : handler.getCurios().entrySet()) {
                ICurioStacksHandler stacksHandler = entry.getValue();
                IDynamicStackHandler stacks = stacksHandler.getStacks();
                NonNullList<Boolean> renderStates = stacksHandler.getRenders();

                for (int slotIndex = 0; slotIndex < stacks.getSlots(); slotIndex++) {
                    ItemStack stack = stacks.getStackInSlot(slotIndex);
                    // Skips other items, and capes that are not damageable.
                    if (!stack.is(WHITE_CAPE.get()) || !stack.isDamageableItem()) {
                        continue;
                    }

                    // The render flag falls back to false when the renders list is shorter than
                    // the stack list.
                    SlotContext slotContext = new SlotContext(entry.getKey(), serverPlayer, slotIndex, false,
                            renderStates.size() > slotIndex && renderStates.get(slotIndex));
                    // The callback runs when the stack breaks, and lets Curios broadcast its break
                    // event for this exact slot.
                    stack.hurtAndBreak(durabilityLoss, level, serverPlayer,
                            item -> CuriosApi.broadcastCurioBreakEvent(slotContext));
                }
            }
        });
    }

    @SubscribeEvent
    public void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();

        // Acts only on a cape on the left with a wool item on the right; anything else keeps the
        // normal anvil behaviour.
        if (!left.is(WHITE_CAPE.get()) || right.isEmpty()) {
            return;
        }

        if (!right.is(ItemTags.WOOL)) {
            return;
        }

        // getColor yields WHITE for a cape with no stored dye, so a plain cape needs white wool.
        DyeColor capeColor = CapeColorUtil.getColor(left);
        Item requiredWool = woolForColor(capeColor);
        if (requiredWool == Items.AIR) {
            return;
        }

        // Cancelling blocks the anvil output. Matching wool is left alone, so the normal anvil
        // behaviour continues.
        if (!right.is(requiredWool)) {
            event.setCanceled(true);
        }
    }

    /**
     * Maps each dye colour to the wool item of the same colour; the switch covers every constant,
     * so it needs no default.
     */
    private static Item woolForColor(DyeColor color) {
        return switch (color) {
            case WHITE -> Items.WHITE_WOOL;
            case ORANGE -> Items.ORANGE_WOOL;
            case MAGENTA -> Items.MAGENTA_WOOL;
            case LIGHT_BLUE -> Items.LIGHT_BLUE_WOOL;
            case YELLOW -> Items.YELLOW_WOOL;
            case LIME -> Items.LIME_WOOL;
            case PINK -> Items.PINK_WOOL;
            case GRAY -> Items.GRAY_WOOL;
            case LIGHT_GRAY -> Items.LIGHT_GRAY_WOOL;
            case CYAN -> Items.CYAN_WOOL;
            case PURPLE -> Items.PURPLE_WOOL;
            case BLUE -> Items.BLUE_WOOL;
            case BROWN -> Items.BROWN_WOOL;
            case GREEN -> Items.GREEN_WOOL;
            case RED -> Items.RED_WOOL;
            case BLACK -> Items.BLACK_WOOL;
        };
    }
}
