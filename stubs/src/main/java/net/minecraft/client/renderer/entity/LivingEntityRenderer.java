/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** Reads a frame's state from the entity and has each of its layers submit what it draws. */
public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M> implements RenderLayerParent<S, M> {
    private static final int FULL_BRIGHT = 15728880;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    public final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    public List<RenderLayer<S, M>> layers() {
        return List.copyOf(layers);
    }

    public abstract S createRenderState();

    public S extractRenderState(T entity, float partialTick) {
        S state = createRenderState();
        state.id = entity.getId();
        state.x = Mth.lerp(partialTick, entity.xo, entity.getX());
        state.y = Mth.lerp(partialTick, entity.yo, entity.getY());
        state.z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        state.ageInTicks = entity.tickCount + partialTick;
        state.bodyRot = Mth.lerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        state.yRot = entity.getYRot();
        state.walkAnimationSpeed = entity.walkAnimationSpeed;
        state.walkAnimationPos = entity.walkAnimationPos;
        // isInvisible is never set here, unlike the game.
        state.isCrouching = entity.isShiftKeyDown();
        return state;
    }

    /** Submits one frame of the entity, layer by layer. */
    public S submit(T entity, float partialTick, PoseStack poseStack, SubmitNodeCollector nodeCollector) {
        S state = extractRenderState(entity, partialTick);
        for (RenderLayer<S, M> layer : layers) {
            // Every layer gets full-bright light, where the game passes the entity's light.
            layer.submit(poseStack, nodeCollector, FULL_BRIGHT, state, state.yRot, state.xRot);
        }
        return state;
    }
}
