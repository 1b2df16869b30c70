/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.client.renderer.entity.state;

/** What a living entity's renderer reads from the entity for one frame. */
public class LivingEntityRenderState {
    public int id;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public boolean isInvisible;
    public int outlineColor;
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public boolean isCrouching;
    public boolean isFallFlying;

    /**
     * Steps from 0 to 1; Minecraft ramps it in.
     */
    public float fallFlyingScale() {
        return isFallFlying ? 1.0F : 0.0F;
    }
}
