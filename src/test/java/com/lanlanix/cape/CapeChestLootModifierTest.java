/*
 * Checks the global loot modifier that adds a cape to chest loot. It runs the host's loot modifier
 * manager many times against named tables and compares how often a cape appears with the expected
 * chance for each table family. It also checks that tables outside those families, and other
 * namespaces, are never changed, and that only simple_dungeon capes come enchanted. Every roll in
 * one test instance draws from the same seeded random source, so the outcomes are repeatable.
 */
package com.lanlanix.cape;

import static com.lanlanix.cape.CapeTestSupport.host;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.storage.loot.LootContext;
import org.junit.jupiter.api.Test;

class CapeChestLootModifierTest {
    /**
     * 4000 rolls keep the sampled frequencies well inside the ±0.02 and ±0.05 tolerances used
     * below for a fixed seed.
     */
    private static final int ROLLS = 4000;
    private final ServerLevel level = new ServerLevel();
    /**
     * JUnit makes a new instance for each test method, so each test starts its draws from seed 7.
     */
    private final RandomSource random = RandomSource.create(7L);

    @Test
    void vanillaTableFamiliesAddACapeAtTheirChances() {
        // Expected chance per table family; any of these tables ending in a second stack counts as
        // a cape roll.
        Map<String, Double> chances = Map.of(
                "minecraft:chests/village/village_armorer", 0.06,
                "minecraft:chests/pillager_outpost", 0.14,
                "minecraft:chests/shipwreck_treasure", 0.10,
                "minecraft:chests/simple_dungeon", 0.18);
        chances.forEach((table, chance) -> {
            int capes = 0;
            for (int roll = 0; roll < ROLLS; roll++) {
                // The generated dye stands in for the table's own loot; the modifier must keep it
                // first and only append a cape.
                ObjectArrayList<ItemStack> loot = generate(table, new ItemStack(Items.RED_DYE));
                assertTrue(loot.get(0).is(Items.RED_DYE));
                if (loot.size() == 2) {
                    assertTrue(loot.get(1).is(Cape.WHITE_CAPE.get()));
                    capes++;
                }
            }
            // E.g. simple_dungeon at 0.18 passes with anywhere from 640 to 800 capes out of 4000
            // (0.16 to 0.20).
            assertEquals(chance, capes / (double) ROLLS, 0.02, table);
        });
    }

    @Test
    void otherTablesAndNamespacesAreUntouched() {
        // pillager_outpost_extra shares pillager_outpost's prefix, so it shows that table ids must
        // match in full, not as prefixes; the othermod paths show that the namespace has to match
        // too.
        for (String table : new String[] {"minecraft:chests/end_city_treasure", "minecraft:chests/pillager_outpost_extra",
                "othermod:chests/simple_dungeon", "othermod:chests/village/village_armorer", "minecraft:entities/zombie"}) {
            for (int roll = 0; roll < 200; roll++) {
                assertEquals(1, generate(table, new ItemStack(Items.RED_DYE)).size(), table);
            }
        }
    }

    /**
     * Calls generate with no stacks, so every stack in the result is a cape the modifier added.
     */
    @Test
    void onlySimpleDungeonCapesCarryOneOfThreeEnchantments() {
        Set<ResourceKey<Enchantment>> allowed = Set.of(Enchantments.UNBREAKING, Enchantments.PROTECTION, Enchantments.FIRE_PROTECTION);
        Map<ResourceKey<Enchantment>, Integer> seen = new HashMap<>();
        for (int roll = 0; roll < ROLLS; roll++) {
            for (ItemStack cape : generate("minecraft:chests/simple_dungeon")) {
                Map<Holder<Enchantment>, Integer> enchantments = cape.get(DataComponents.ENCHANTMENTS);
                // A simple_dungeon cape carries exactly one enchantment, at level 1, drawn from
                // the allowed three.
                assertEquals(1, enchantments.size());
                Holder<Enchantment> enchantment = enchantments.keySet().iterator().next();
                assertTrue(allowed.contains(enchantment.key()));
                assertEquals(1, enchantments.get(enchantment));
                seen.merge(enchantment.key(), 1, Integer::sum);
            }
            // The same rolls on pillager_outpost give capes with no enchantment component at all.
            for (ItemStack cape : generate("minecraft:chests/pillager_outpost")) {
                assertNull(cape.get(DataComponents.ENCHANTMENTS));
            }
        }
        // All three enchantments must turn up at least once over 4000 rolls.
        assertEquals(allowed, seen.keySet());
        int total = seen.values().stream().mapToInt(Integer::intValue).sum();
        // Weights near 0.45 for unbreaking and 0.20 for fire protection leave about 0.35 for
        // protection.
        assertEquals(0.45, seen.get(Enchantments.UNBREAKING) / (double) total, 0.05);
        assertEquals(0.20, seen.get(Enchantments.FIRE_PROTECTION) / (double) total, 0.05);
    }

    /**
     * Copies the varargs stacks into a fresh list for each roll, so the list handed to modifyLoot
     * is never shared between rolls.
     */
    private ObjectArrayList<ItemStack> generate(String table, ItemStack... generated) {
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>(generated);
        return host().lootModifiers.modifyLoot(loot, new LootContext(level, Identifier.parse(table), random));
    }
}
