/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A living entity on plain ground: this stand-in world has no water and no ladders, and its entities wear no armour. */
public class LivingEntity extends Entity {
    private boolean onGround = true;
    private boolean shiftKeyDown;
    public float yBodyRot;
    public float yBodyRotO;
    public int hurtTime;
    public double fallDistance;
    public float walkAnimationSpeed;
    public float walkAnimationPos;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean isSwimming() {
        return false;
    }

    public boolean isInWater() {
        return false;
    }

    public boolean isUnderWater() {
        return false;
    }

    public boolean onClimbable() {
        return false;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return ItemStack.EMPTY;
    }

    /** Moves, turns the body to the head's yaw, counts down the hurt time and the fall, and steps the walk animation. */
    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        // Snaps to the yaw; Minecraft turns the body gradually toward it.
        yBodyRot = getYRot();
        if (hurtTime > 0) {
            hurtTime--;
        }
        double dy = getY() - yo;
        fallDistance = onGround ? 0.0 : Math.max(0.0, fallDistance - Math.min(0.0, dy));
        float moved = (float) Math.sqrt((getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo));
        walkAnimationSpeed += (Math.min(moved * 4.0F, 1.0F) - walkAnimationSpeed) * 0.4F;
        walkAnimationPos += walkAnimationSpeed;
    }
}
