/*
 * Checks, through the renderers the host builds, that DynamicCapeLayer takes the place of the
 * vanilla CapeLayer and draws a worn cape. Each test makes a fresh client player with
 * clientPlayer, puts items into Curios slots with wear, then runs ticks and frames with play and
 * reads what the layers handed to the SubmitNodeCollector. The cases cover layer wiring, colour,
 * the conditions that suppress drawing, cell motion while walking and standing, rows held still by
 * a backpack, and a body-turn measure that must not depend on frame rate.
 */
package com.lanlanix.cape;

import static com.lanlanix.cape.CapeTestSupport.clientPlayer;
import static com.lanlanix.cape.CapeTestSupport.host;
import static com.lanlanix.cape.CapeTestSupport.maxCellRotation;
import static com.lanlanix.cape.CapeTestSupport.play;
import static com.lanlanix.cape.CapeTestSupport.playerRenderer;
import static com.lanlanix.cape.CapeTestSupport.wear;
import static com.lanlanix.cape.example.CapeHost.cape;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import com.lanlanix.cape.example.CapeHost;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class DynamicCapeLayerTest {
    @Test
    void everyPlayerAndMannequinRendererHoldsOneDynamicCapeInsteadOfTheVanillaCape() {
        CapeHost host = host();
        assertOneDynamicCape(host);
        // Posting the add-layers event a second time must not add a second dynamic cape or bring
        // back the vanilla one, so the same check runs before and after.
        host.modBus.post(host.addLayers);
        assertOneDynamicCape(host);
    }

    @Test
    void visibleCapeIsSubmittedWithItsColour() {
        AbstractClientPlayer player = clientPlayer();
        wear(player, "cape", cape(DyeColor.RED));
        List<SubmitNodeCollector.Submission> submitted = play(player, 0.0, 2);

        // The whole cape arrives as a single submitted part, its root, and not one submission per
        // cell.
        assertEquals(1, submitted.size());
        assertEquals(DynamicCapeLayer.CAPE_TEXTURE, submitted.get(0).renderType().texture());
        // A change in how the red dye becomes a tint fails here.
        assertEquals(0xFFB02E26, submitted.get(0).tintColor());
        assertEquals(OverlayTexture.NO_OVERLAY, submitted.get(0).packedOverlay());
        // The root holds one child per column, each named by its column index.
        assertEquals(CapeModel.COLS, countChildren(submitted.get(0).part()));
    }

    @Test
    void invisibleEntityMissingCapeOrHiddenSlotSubmitNothing() {
        AbstractClientPlayer bare = clientPlayer();
        wear(bare, "cape", new ItemStack(Items.ELYTRA));
        assertTrue(play(bare, 0.0, 2).isEmpty());

        AbstractClientPlayer hidden = clientPlayer();
        wear(hidden, "cape", cape(DyeColor.RED)).getRenders().set(0, false);
        assertTrue(play(hidden, 0.0, 2).isEmpty());

        AbstractClientPlayer invisible = clientPlayer();
        wear(invisible, "cape", cape(DyeColor.RED));
        // play extracts the state itself, so the invisible flag is set on a hand-extracted state,
        // and every layer is then called directly with light 0.
        AvatarRenderState state = playerRenderer().extractRenderState(invisible, 0.0F);
        state.isInvisible = true;
        SubmitNodeCollector collector = new SubmitNodeCollector();
        for (RenderLayer<AvatarRenderState, ?> layer : playerRenderer().layers()) {
            layer.submit(new PoseStack(), collector, 0, state, 0.0F, 0.0F);
        }
        assertTrue(collector.submissions().isEmpty());
    }

    @Test
    void walkingMovesTheCellsAndStandingSettlesThem() {
        AbstractClientPlayer player = clientPlayer();
        wear(player, "cape", cape(DyeColor.BLUE));
        // The later assertions read this same root after more play calls, so they depend on the
        // layer reposing one part tree for this player across frames.
        ModelPart root = play(player, 0.0, 10).get(0).part();
        float atRest = maxCellRotation(root, 0, CapeModel.ROWS);

        play(player, 0.25, 20);
        float walking = maxCellRotation(root, 0, CapeModel.ROWS);
        float walkingTilt = Math.abs(root.xRot);

        play(player, 0.0, 80);
        // The walking peak must exceed the resting peak by more than 2 degrees. After 80 still
        // ticks, the cells must fall below half that peak, and the root tilt must shrink.
        assertTrue(walking > atRest + 2.0F, "walking " + walking + " vs rest " + atRest);
        assertTrue(maxCellRotation(root, 0, CapeModel.ROWS) < walking / 2.0F);
        assertTrue(Math.abs(root.xRot) < walkingTilt);
    }

    @Test
    void backpackInTheBackSlotKeepsTheTopRowsAtRest() {
        Identifier backpackId = Identifier.fromNamespaceAndPath("sophisticatedbackpacks", "backpack");
        Item backpack = BuiltInRegistries.ITEM.getValue(backpackId);
        // The item is registered when the registry lacks it, so the test does not need that mod to
        // be present.
        if (backpack == null) {
            backpack = BuiltInRegistries.ITEM.register(backpackId, new Item(new Item.Properties()));
        }
        AbstractClientPlayer player = clientPlayer();
        wear(player, "cape", cape(DyeColor.BLUE));
        wear(player, "back", new ItemStack(backpack));

        ModelPart root = play(player, 0.25, 20).get(0).part();
        // Only the last nine rows may move. Rows 0 to ROWS - 10 must stay at exactly zero, while
        // at least one cell in rows ROWS - 9 to ROWS - 1 must turn more than 1 degree.
        int dynamicStartRow = CapeModel.ROWS - 9;
        assertEquals(0.0F, maxCellRotation(root, 0, dynamicStartRow));
        assertTrue(maxCellRotation(root, dynamicStartRow, CapeModel.ROWS) > 1.0F);
    }

    @Test
    void bodyTurnIsMeasuredPerTickWhateverTheFrameRate() {
        // The player turns 10 degrees each tick. At 4 frames a tick each frame sees only about 2.5
        // degrees of that, yet the reported delta must still be 10.
        assertEquals(10.0F, bodyYawDeltaAt(2), 0.01F);
        assertEquals(10.0F, bodyYawDeltaAt(4), 0.01F);
    }

    /** Turns the player 10 degrees a tick, sampled at that many frames a tick; returns the last frame's body yaw delta. */
    private static float bodyYawDeltaAt(int framesPerTick) {
        AbstractClientPlayer player = clientPlayer();
        DynamicCapeLayer.RuntimeState runtime = new DynamicCapeLayer.RuntimeState(host().entityModels);
        CapeMotionSampler sampler = new CapeMotionSampler();
        float delta = 0.0F;
        // The player is turned for three ticks before the last frame's value is kept. Each frame
        // passes its partial tick and a frame time of 1 / framesPerTick.
        for (int tick = 0; tick < 3; tick++) {
            player.setYRot(player.getYRot() + 10.0F);
            player.tick();
            for (int frame = 0; frame < framesPerTick; frame++) {
                AvatarRenderState state = playerRenderer().extractRenderState(player, frame / (float) framesPerTick);
                delta = sampler.captureFrameInput(state, player, runtime, 1.0F / framesPerTick, false).bodyYawDelta();
            }
        }
        return delta;
    }

    private static void assertOneDynamicCape(CapeHost host) {
        List<LivingEntityRenderer<?, ?, ?>> renderers = new ArrayList<>(host.playerRenderers.values());
        renderers.addAll(host.mannequinRenderers.values());
        // The player and mannequin renderer maps must hold four renderers between them.
        assertEquals(4, renderers.size());
        for (LivingEntityRenderer<?, ?, ?> renderer : renderers) {
            assertEquals(1, renderer.layers().stream().filter(DynamicCapeLayer.class::isInstance).count());
            assertEquals(0, renderer.layers().stream().filter(CapeLayer.class::isInstance).count());
        }
    }

    private static int countChildren(ModelPart capeRoot) {
        int count = 0;
        // Counting stops at the first missing name, because getChild throws
        // NoSuchElementException. With columns named col_0_root up to col_(COLS-1)_root, this
        // returns COLS; a gap in the numbering ends the count early.
        for (int col = 0; ; col++) {
            try {
                capeRoot.getChild("col_" + col + "_root");
                count++;
            } catch (NoSuchElementException exception) {
                return count;
            }
        }
    }
}
