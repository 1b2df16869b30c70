/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;

/** Collects what the layers submit for drawing; this stand-in draws nothing and keeps the list. */
public class SubmitNodeCollector {
    private final List<Submission> submissions = new ArrayList<>();

    /** The sprite and crumbling overlay are typed as Object here: the cape passes neither. */
    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int packedLight, int packedOverlay,
            Object sprite, boolean sheeted, boolean hasFoil, int tintColor, Object crumblingOverlay, int outlineColor) {
        // Drops the sprite, sheeted, foil and crumbling-overlay arguments.
        submissions.add(new Submission(part, poseStack.translation(), renderType, packedLight, packedOverlay, tintColor, outlineColor));
    }

    public List<Submission> submissions() {
        return submissions;
    }

    public record Submission(ModelPart part, float[] translation, RenderType renderType, int packedLight, int packedOverlay, int tintColor, int outlineColor) {
    }
}
