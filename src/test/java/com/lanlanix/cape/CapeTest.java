/*
 * Checks what the mod contributes through the host: registry entries, the creative tab, the cape
 * item's properties, and the colour read back from custom data. It also checks the anvil and
 * damage event handlers, which are driven by posting events on the NeoForge bus. Each test calls
 * host() or cape() before posting or looking anything up, because the handlers and registry
 * entries exist only once the mod has loaded. The wear helper from CapeTestSupport puts stacks
 * into named curio slots for the damage tests.
 */
package com.lanlanix.cape;

import static com.lanlanix.cape.CapeTestSupport.host;
import static com.lanlanix.cape.CapeTestSupport.wear;
import static com.lanlanix.cape.example.CapeHost.cape;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CurioAttributeModifiers;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

class CapeTest {
    @Test
    void loadingTheModRegistersEveryEntry() {
        host();
        assertEquals(Cape.WHITE_CAPE.get(), BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("cape", "white_cape")));
        assertEquals(Cape.CAPE_TAB.get(), BuiltInRegistries.get(Registries.CREATIVE_MODE_TAB).getValue(Identifier.fromNamespaceAndPath("cape", "cape_tab")));
        assertEquals(Cape.STRUCTURE_CAPE_LOOT.get(), BuiltInRegistries.get(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)
                .getValue(Identifier.fromNamespaceAndPath("cape", "structure_cape_loot")));
        assertEquals(Cape.CAPE_RECOLOR.get(), BuiltInRegistries.get(Registries.RECIPE_SERIALIZER).getValue(Identifier.fromNamespaceAndPath("cape", "cape_recolor")));
    }

    @Test
    void creativeTabListsOneCapePerDyeColourInOrder() {
        host();
        List<ItemStack> stacks = Cape.CAPE_TAB.get().getDisplayItems();
        assertEquals(DyeColor.values().length, stacks.size());
        for (DyeColor color : DyeColor.values()) {
            ItemStack stack = stacks.get(color.ordinal());
            assertTrue(stack.is(Cape.WHITE_CAPE.get()));
            assertEquals(color, CapeColorUtil.getColor(stack));
        }
        assertEquals("Capes", Cape.CAPE_TAB.get().getDisplayName().getString());
    }

    @Test
    void capeItemStacksAloneHasDurabilityNamesEveryColourAndGivesArmourInTheCapeSlot() {
        ItemStack stack = cape(DyeColor.LIGHT_BLUE);
        assertEquals(1, stack.get(DataComponents.MAX_STACK_SIZE));
        assertEquals(230, stack.getMaxDamage());
        assertTrue(stack.isDamageableItem());
        assertTrue(stack.is(ItemTags.create(Identifier.fromNamespaceAndPath("curios", "cape"))));
        for (DyeColor color : DyeColor.values()) {
            ItemStack colored = cape(color);
            String key = "item.cape.white_cape." + color.getName();
            assertEquals(key, colored.getItem().getName(colored).getKey());
            // A string different from the key shows that a lang entry loaded for every colour, not
            // just for white.
            assertNotEquals(key, colored.getItem().getName(colored).getString(), "lang entry for " + key);
        }

        CurioAttributeModifiers modifiers = ((CapeItem) Cape.WHITE_CAPE.get()).getDefaultCurioAttributeModifiers(stack);
        assertEquals(List.of(new CurioAttributeModifiers.Entry(Attributes.ARMOR,
                new AttributeModifier(Identifier.fromNamespaceAndPath("cape", "white_cape_armor"), 2.0, AttributeModifier.Operation.ADD_VALUE), "cape")),
                modifiers.modifiers());
    }

    @Test
    void storedColourFallsBackToWhite() {
        ItemStack plain = new ItemStack(Cape.WHITE_CAPE.get());
        assertEquals(DyeColor.WHITE, CapeColorUtil.getColor(plain));
        assertEquals("White Cape", plain.getItem().getName(plain).getString());

        for (int badId : new int[] {-1, 16}) {
            ItemStack stack = cape(DyeColor.RED);
            // Writes the raw int under CapeDye, bypassing setColor, so the reader has to
            // range-check the value itself.
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt("CapeDye", badId));
            assertEquals(DyeColor.WHITE, CapeColorUtil.getColor(stack));
        }

        ItemStack black = cape(DyeColor.BLACK);
        assertEquals(0xFF1D1D21, CapeColorUtil.getArgb(black));
        // The custom model data float is the colour's id: 15.0 for BLACK.
        assertEquals(List.of(15.0F), black.get(DataComponents.CUSTOM_MODEL_DATA).floats());
    }

    @Test
    void anvilAllowsOnlyWoolOfTheCapesColour() {
        assertFalse(anvil(cape(DyeColor.RED), new ItemStack(Items.RED_WOOL)).isCanceled());
        assertTrue(anvil(cape(DyeColor.RED), new ItemStack(Items.BLUE_WOOL)).isCanceled());
        assertTrue(anvil(new ItemStack(Cape.WHITE_CAPE.get()), new ItemStack(Items.BLACK_WOOL)).isCanceled());
        assertFalse(anvil(cape(DyeColor.RED), new ItemStack(Items.RED_DYE)).isCanceled());
        assertFalse(anvil(cape(DyeColor.RED), ItemStack.EMPTY).isCanceled());
        assertFalse(anvil(new ItemStack(Items.ELYTRA), new ItemStack(Items.BLUE_WOOL)).isCanceled());
    }

    @Test
    void damageWearsEveryWornCapeByAQuarterOfTheDamageAndAtLeastOne() {
        host();
        ServerPlayer player = new ServerPlayer(new ServerLevel());
        ICurioStacksHandler capes = wear(player, "cape", cape(DyeColor.RED), cape(DyeColor.BLUE));
        // A cape in a "back" slot also wears, while the elytra beside it does not, so matching
        // goes by item rather than slot name.
        ICurioStacksHandler other = wear(player, "back", cape(DyeColor.GREEN), new ItemStack(Items.ELYTRA));

        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(player, 9.5F));
        assertEquals(2, capes.getStacks().getStackInSlot(0).getDamageValue());
        assertEquals(2, capes.getStacks().getStackInSlot(1).getDamageValue());
        assertEquals(2, other.getStacks().getStackInSlot(0).getDamageValue());
        assertEquals(0, other.getStacks().getStackInSlot(1).getDamageValue());

        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(player, 3.0F));
        assertEquals(3, capes.getStacks().getStackInSlot(0).getDamageValue());

        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(player, 0.0F));
        assertEquals(3, capes.getStacks().getStackInSlot(0).getDamageValue());
    }

    @Test
    void damageIgnoresClientSideEntitiesAndNonPlayers() {
        host();
        AbstractClientPlayer clientPlayer = new AbstractClientPlayer(new ClientLevel());
        ItemStack clientCape = cape(DyeColor.RED);
        wear(clientPlayer, "cape", clientCape);
        LivingEntity mob = new LivingEntity(EntityType.MANNEQUIN, new ServerLevel());
        ItemStack mobCape = cape(DyeColor.RED);
        wear(mob, "cape", mobCape);

        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(clientPlayer, 40.0F));
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(mob, 40.0F));
        assertEquals(0, clientCape.getDamageValue());
        assertEquals(0, mobCape.getDamageValue());
    }

    @Test
    void capeThatBreaksBroadcastsItsSlot() {
        host();
        ServerPlayer player = new ServerPlayer(new ServerLevel());
        ItemStack worn = cape(DyeColor.RED);
        worn.setDamageValue(228);
        ICurioStacksHandler capes = wear(player, "cape", cape(DyeColor.BLUE), worn);
        // Hiding slot 1 lets the test check that the broken-slot record carries the slot's
        // visibility, which should be false here.
        capes.getRenders().set(1, false);

        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(player, 8.0F));

        assertTrue(capes.getStacks().getStackInSlot(1).isEmpty());
        var broken = CuriosApi.getCuriosInventory(player).orElseThrow().getBrokenSlots();
        assertEquals(1, broken.size());
        assertEquals("cape", broken.get(0).identifier());
        assertEquals(1, broken.get(0).index());
        assertNotNull(broken.get(0).entity());
        assertFalse(broken.get(0).visible());
    }

    /**
     * host() comes first, so that the mod's anvil listener is registered before the event is
     * posted.
     */
    private static AnvilUpdateEvent anvil(ItemStack left, ItemStack right) {
        host();
        return NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(left, right));
    }
}
