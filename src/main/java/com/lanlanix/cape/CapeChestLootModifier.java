/*
 * Global loot modifier that may append one randomly dyed cape to vanilla chest loot. doApply maps
 * the queried loot table id to a chance and rolls against it. On success it builds a coloured cape
 * and appends it, and for the simple dungeon table alone it first adds one level-1 enchantment.
 * Tables outside the minecraft namespace, or not listed here, get chance zero and are returned
 * unchanged. The codec carries only the base conditions and priority, so every chance and weight
 * is fixed in this class.
 */
package com.lanlanix.cape;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

public final class CapeChestLootModifier extends LootModifier {
    /**
     * Serializes only the standard conditions and priority.
     */
    public static final MapCodec<CapeChestLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst -> codecStart(inst)
            .apply(inst, CapeChestLootModifier::new));

    /**
     * Matched as a prefix, so every village chest table shares one chance.
     */
    private static final String VILLAGE_PREFIX = "chests/village/";
    private static final String SHIPWRECK_PREFIX = "chests/shipwreck_";
    private static final String PILLAGER_OUTPOST = "chests/pillager_outpost";
    private static final String SIMPLE_DUNGEON = "chests/simple_dungeon";

    /**
     * Chance per qualifying loot roll: 0.06 means about 6 in 100 village chests get a cape.
     */
    private static final float VILLAGE_CHANCE = 0.06F;
    private static final float OUTPOST_CHANCE = 0.14F;
    private static final float SHIPWRECK_CHANCE = 0.10F;
    private static final float SIMPLE_DUNGEON_CHANCE = 0.18F;
    /**
     * Dungeon enchantment split: Unbreaking 45%, Protection 35%, and the remaining 20% Fire
     * Protection.
     */
    private static final float DUNGEON_UNBREAKING_WEIGHT = 0.45F;
    private static final float DUNGEON_PROTECTION_WEIGHT = 0.35F;

    public CapeChestLootModifier(LootItemCondition[] conditions, int priority) {
        super(conditions, priority);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        Identifier lootTableId = context.getQueriedLootTableId();
        float chance = chanceFor(lootTableId);
        if (chance <= 0.0F) {
            return generatedLoot;
        }

        RandomSource random = context.getRandom();
        // nextFloat lies in [0, 1), so a chance of 0.14 passes on rolls from 0.0 up to just below
        // 0.14.
        if (random.nextFloat() >= chance) {
            return generatedLoot;
        }

        ItemStack cape = new ItemStack(Cape.WHITE_CAPE.get());
        // Picks a dye colour uniformly by id.
        CapeColorUtil.setColor(cape, DyeColor.byId(random.nextInt(DyeColor.values().length)));

        if (isSimpleDungeon(lootTableId)) {
            applySimpleDungeonEnchant(cape, context, random);
        }

        generatedLoot.add(cape);
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }

    /**
     * The prefixes and exact paths cannot match the same path, so the order of these checks does
     * not change the result.
     */
    private static float chanceFor(Identifier lootTableId) {
        // Tables outside the vanilla namespace never get a cape.
        if (!"minecraft".equals(lootTableId.getNamespace())) {
            return 0.0F;
        }

        String path = lootTableId.getPath();
        if (path.startsWith(VILLAGE_PREFIX)) {
            return VILLAGE_CHANCE;
        }
        if (path.equals(PILLAGER_OUTPOST)) {
            return OUTPOST_CHANCE;
        }
        if (path.startsWith(SHIPWRECK_PREFIX)) {
            return SHIPWRECK_CHANCE;
        }
        if (path.equals(SIMPLE_DUNGEON)) {
            return SIMPLE_DUNGEON_CHANCE;
        }

        return 0.0F;
    }

    private static boolean isSimpleDungeon(Identifier lootTableId) {
        return "minecraft".equals(lootTableId.getNamespace()) && SIMPLE_DUNGEON.equals(lootTableId.getPath());
    }

    private static void applySimpleDungeonEnchant(ItemStack stack, LootContext context, RandomSource random) {
        float roll = random.nextFloat();
        ResourceKey<Enchantment> enchantmentKey;
        // A roll of 0.6 is not below 0.45 but is below 0.80, so it selects Protection.
        if (roll < DUNGEON_UNBREAKING_WEIGHT) {
            enchantmentKey = Enchantments.UNBREAKING;
        } else if (roll < DUNGEON_UNBREAKING_WEIGHT + DUNGEON_PROTECTION_WEIGHT) {
            enchantmentKey = Enchantments.PROTECTION;
        } else {
            enchantmentKey = Enchantments.FIRE_PROTECTION;
        }

        // Resolves the key through the level's registries; getOrThrow throws if the enchantment is
        // not registered.
        Holder<Enchantment> enchantment = context.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(enchantmentKey);

        stack.enchant(enchantment, 1);
    }
}
