/*
 * Turns one rendered frame of an avatar into a CapeFrameInput for the cape simulation. It reads
 * the render state, the live entity, and a per-entity RuntimeState that carries the previous yaw,
 * body yaw, vehicle yaw and visual position from one call to the next. Turn rates come from
 * wrapped angle differences divided by the frame time in ticks. Movement comes from the entity's
 * delta movement for the local player, and from smoothed render-position changes for every other
 * avatar. Each call overwrites those stored values, so it should run once per rendered frame per
 * avatar. With a null entity, every entity-derived flag and speed stays false or zero.
 */
package com.lanlanix.cape;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class CapeMotionSampler {
    /**
     * Smoothing responses per tick: 0.55 when a value's magnitude grows and 0.70 when it shrinks,
     * so sampled motion settles faster than it builds.
     */
    private static final float VISUAL_MOTION_ENTER_RESPONSE = 0.55F;
    private static final float VISUAL_MOTION_EXIT_RESPONSE = 0.70F;
    /**
     * Smoothed values smaller than this magnitude snap to exactly zero, so tiny residual motion
     * does not keep the cape twitching.
     */
    private static final float VISUAL_MOTION_IDLE_CLAMP = 0.0025F;
    /**
     * Bound on each per-tick motion component, so a teleport or a large render jump yields at most
     * 1.25 per axis.
     */
    private static final float VISUAL_MOTION_MAX_PER_TICK = 1.25F;

    public CapeFrameInput captureFrameInput(AvatarRenderState renderState, LivingEntity renderEntity,
            DynamicCapeLayer.RuntimeState runtime, float frameDtTicks, boolean elytraEquipped) {
        // Scales capeLean2 into -1..1: a value of 10 gives 0.5, and 40 clamps to 1.
        float strafe = Mth.clamp(renderState.capeLean2 / 20.0F, -1.0F, 1.0F);

        float rawTurnInput = 0.0F;
        // A NaN previous yaw means there is no earlier sample, and the time guard avoids dividing
        // by a zero frame time; in either case the turn input stays 0.
        if (!Float.isNaN(runtime.prevYRot) && frameDtTicks > 0.0001F) {
            float deltaDeg = Mth.wrapDegrees(renderState.yRot - runtime.prevYRot);
            float degPerTick = deltaDeg / frameDtTicks;
            // wrapDegrees makes a step from 355 to 5 count as +10 rather than -350; a 27 degree
            // turn over 0.5 ticks is 54 degrees per tick, and dividing by 135 gives 0.4.
            rawTurnInput = Mth.clamp(degPerTick / 135.0F, -1.0F, 1.0F);
        }
        // Stored even when no turn was computed, so the next frame has a baseline.
        runtime.prevYRot = renderState.yRot;

        boolean swimming = renderEntity != null && renderEntity.isSwimming();
        boolean inWater = renderEntity != null && renderEntity.isInWater();
        boolean underWater = renderEntity != null && renderEntity.isUnderWater();
        boolean shiftDown = renderEntity != null && renderEntity.isShiftKeyDown();
        boolean onClimbable = renderEntity != null && renderEntity.onClimbable();
        boolean onGround = renderEntity != null && renderEntity.onGround();
        float verticalSpeed = 0.0F;
        float fallDistance = renderEntity != null ? (float) renderEntity.fallDistance : 0.0F;

        float horizontalSpeed = 0.0F;
        float localSideSpeed = 0.0F;
        float localForwardSpeed = 0.0F;
        float bodyYawDelta = 0.0F;

        boolean riding = false;
        boolean ridingBoat = false;
        float vehicleHorizontalSpeed = 0.0F;
        float rawVehicleTurnInput = 0.0F;

        if (renderEntity != null) {
            // The avatar counts as the local player only when its render id matches the client
            // player's entity id.
            boolean localPlayer = Minecraft.getInstance().player != null
                    && renderState.id == Minecraft.getInstance().player.getId();
            // The sine and cosine of the body yaw rotate world x/z motion into the body's side and
            // forward axes.
            float bodyYaw = renderState.bodyRot * Mth.DEG_TO_RAD;
            float sin = Mth.sin(bodyYaw);
            float cos = Mth.cos(bodyYaw);

            // These tick-position deltas survive only for a non-local avatar with no prior visual
            // sample or a near-zero frame time; every other path overwrites them.
            float dx = clampVisualMotion((float) (renderEntity.getX() - renderEntity.xo));
            float dy = clampVisualMotion((float) (renderEntity.getY() - renderEntity.yo));
            float dz = clampVisualMotion((float) (renderEntity.getZ() - renderEntity.zo));
            // Prefers the rendered body yaw's change over this frame, per tick like the fallback,
            // and falls back to the entity's tick delta on the first frame.
            if (!Float.isNaN(runtime.prevBodyRot) && frameDtTicks > 0.0001F) {
                // Dividing by frame time keeps this in degrees per tick, matching the tick-to-tick
                // fallback below.
                bodyYawDelta = Mth.wrapDegrees(renderState.bodyRot - runtime.prevBodyRot) / frameDtTicks;
            } else {
                bodyYawDelta = Mth.wrapDegrees(renderEntity.yBodyRot - renderEntity.yBodyRotO);
            }
            runtime.prevBodyRot = renderState.bodyRot;

            if (localPlayer) {
                dx = clampVisualMotion((float) renderEntity.getDeltaMovement().x);
                dy = clampVisualMotion((float) renderEntity.getDeltaMovement().y);
                dz = clampVisualMotion((float) renderEntity.getDeltaMovement().z);

                verticalSpeed = dy;
                horizontalSpeed = Mth.sqrt(dx * dx + dz * dz);
                // Rotation into body space: at yaw 0, side is dx and forward is dz; at yaw 90,
                // side is dz and forward is -dx.
                localSideSpeed = dx * cos + dz * sin;
                localForwardSpeed = dz * cos - dx * sin;

                // Cleared so that if this avatar is later sampled through the visual path, it
                // first records a fresh position instead of differencing against a stale one.
                runtime.hasVisualPositionSample = false;
            } else {
                // Converts the render-position change into a per-tick rate: 0.1 blocks moved over
                // 0.5 ticks becomes 0.2.
                if (runtime.hasVisualPositionSample && frameDtTicks > 0.0001F) {
                    float invDt = 1.0F / frameDtTicks;
                    dx = clampVisualMotion((float) (renderState.x - runtime.prevVisualX) * invDt);
                    dy = clampVisualMotion((float) (renderState.y - runtime.prevVisualY) * invDt);
                    dz = clampVisualMotion((float) (renderState.z - runtime.prevVisualZ) * invDt);
                }

                // Recorded on every frame, including the first, so the next frame can difference
                // against it.
                runtime.prevVisualX = renderState.x;
                runtime.prevVisualY = renderState.y;
                runtime.prevVisualZ = renderState.z;
                runtime.hasVisualPositionSample = true;

                float visualHorizontalSpeed = Mth.sqrt(dx * dx + dz * dz);
                float visualLocalSideSpeed = dx * cos + dz * sin;
                float visualLocalForwardSpeed = dz * cos - dx * sin;

                // Each component is smoothed on its own; horizontal speed is not recomputed from
                // the smoothed x and z components.
                runtime.smoothedVisualHorizontalSpeed = smoothVisualMotion(
                        runtime.smoothedVisualHorizontalSpeed, visualHorizontalSpeed, frameDtTicks);
                runtime.smoothedVisualVerticalSpeed = smoothVisualMotion(
                        runtime.smoothedVisualVerticalSpeed, dy, frameDtTicks);
                runtime.smoothedVisualLocalSideSpeed = smoothVisualMotion(
                        runtime.smoothedVisualLocalSideSpeed, visualLocalSideSpeed, frameDtTicks);
                runtime.smoothedVisualLocalForwardSpeed = smoothVisualMotion(
                        runtime.smoothedVisualLocalForwardSpeed, visualLocalForwardSpeed, frameDtTicks);

                horizontalSpeed = runtime.smoothedVisualHorizontalSpeed;
                verticalSpeed = runtime.smoothedVisualVerticalSpeed;
                localSideSpeed = runtime.smoothedVisualLocalSideSpeed;
                localForwardSpeed = runtime.smoothedVisualLocalForwardSpeed;
            }

            riding = renderEntity.isPassenger();
            Entity vehicle = renderEntity.getVehicle();
            if (vehicle != null) {
                // A vehicle counts as a boat when its type's description id contains "boat".
                ridingBoat = vehicle.getType().getDescriptionId().contains("boat");
                // Vehicle speed is taken straight from its tick motion, without clamping or
                // smoothing.
                vehicleHorizontalSpeed = (float) vehicle.getDeltaMovement().horizontalDistance();
                // Uses the same 135 degrees per tick scale as the avatar's own turn input.
                if (!Float.isNaN(runtime.prevVehicleYRot) && frameDtTicks > 0.0001F) {
                    float vehicleDeltaDeg = Mth.wrapDegrees(vehicle.getYRot() - runtime.prevVehicleYRot);
                    float vehicleDegPerTick = vehicleDeltaDeg / frameDtTicks;
                    rawVehicleTurnInput = Mth.clamp(vehicleDegPerTick / 135.0F, -1.0F, 1.0F);
                }
                runtime.prevVehicleYRot = vehicle.getYRot();
            } else {
                // Reset to NaN when not riding, so the first frame after mounting reports no turn
                // instead of a spike.
                runtime.prevVehicleYRot = Float.NaN;
            }
        }

        // The arguments are matched by position, and many share a float or boolean type, so a
        // reordering here still compiles and silently swaps values.
        return new CapeFrameInput(
                strafe,
                rawTurnInput,
                renderState.walkAnimationSpeed,
                renderState.walkAnimationPos,
                renderState.capeLean,
                renderState.capeFlap,
                renderState.isCrouching,
                elytraEquipped,
                renderState.isFallFlying,
                swimming,
                inWater,
                underWater,
                shiftDown,
                onClimbable,
                onGround,
                riding,
                ridingBoat,
                renderState.fallFlyingScale(),
                verticalSpeed,
                fallDistance,
                horizontalSpeed,
                localSideSpeed,
                localForwardSpeed,
                bodyYawDelta,
                vehicleHorizontalSpeed,
                rawVehicleTurnInput);
    }

    /**
     * Every per-axis motion value passes through this clamp to the range -1.25 to 1.25.
     */
    private static float clampVisualMotion(float value) {
        return Mth.clamp(value, -VISUAL_MOTION_MAX_PER_TICK, VISUAL_MOTION_MAX_PER_TICK);
    }

    /**
     * Frame-rate-independent exponential approach: with response 0.55 and a 0.5-tick frame, the
     * step is 1 - 0.45^0.5 ≈ 0.33, and two such frames cover the same ground as one full tick at
     * 0.55.
     */
    private static float smoothVisualMotion(float current, float target, float frameDtTicks) {
        // Growing toward a larger magnitude uses the slower enter response; falling back toward
        // zero uses the faster exit response.
        float response = Math.abs(target) > Math.abs(current)
                ? VISUAL_MOTION_ENTER_RESPONSE
                : VISUAL_MOTION_EXIT_RESPONSE;
        float scaledResponse = frameDtTicks > 0.0001F
                ? 1.0F - (float) Math.pow(1.0F - response, frameDtTicks)
                : response;
        float smoothed = current + (target - current) * scaledResponse;
        // Example: current 0, target 1, dt 1 gives 0.55; a result of 0.002 would snap to 0.
        return Math.abs(smoothed) < VISUAL_MOTION_IDLE_CLAMP ? 0.0F : smoothed;
    }
}
