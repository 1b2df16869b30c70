/*
 * Advances every cape cell one step toward a smoothed target field using a damped spring on each
 * axis. Before the grid loop, the motion sample is folded into a 0..1 activity score. That score
 * is inverted into an idle-settle target and eased into runtime.smoothedIdleSettle, which carries
 * over between calls. The settled value then raises damping, shrinks the Y/Z targets, zeroes tiny
 * velocities and pulls Y/Z toward zero. A Z push from turnSwingChannel is added on top, and
 * crouching, water and runtime.landingRecovery rescale gains and damping per cell.
 */
package com.lanlanix.cape;

import static com.lanlanix.cape.DynamicCapeTuning.*;

import net.minecraft.util.Mth;

/**
 * Integrates target geometry into per-cell spring state, with idle settling and turn swing coupling.
 */
public final class CapeIntegrator {
    /** 左右甩动跟随 */
    private final TurnSwingInfluenceChannel turnSwingChannel = new TurnSwingInfluenceChannel();

    public void integrate(DynamicCapeLayer.RuntimeState runtime, CapeTargetField field, CapeMotionSample sample) {
        // Deadzones are subtracted and floored at 0, so a turn or strafe smaller than its deadzone
        // adds nothing to activity.
        float turnForSettle = Math.max(0.0F, Math.abs(sample.turnDelta()) - IDLE_SETTLE_TURN_DEADZONE);
        float strafeForSettle = Math.max(0.0F, Math.abs(sample.strafe()) - IDLE_SETTLE_STRAFE_DEADZONE);
        float walkForSettle = Math.max(0.0F, sample.walkSpeed() - IDLE_SETTLE_WALK_DEADZONE);
        float horizontalForSettle = sample.horizontalSpeed();
        // When standing on the ground without walking, leftover horizontal speed (sliding) is
        // scaled before it is weighted.
        if (sample.onGround() && walkForSettle <= 0.0F) {
            horizontalForSettle *= IDLE_SETTLE_SLIDE_DAMP_ON_GROUND;
        }
        // The weighted movement terms are summed and clamped, so 1 means fully active and 0 means
        // fully still.
        float settleActivity = Mth.clamp(
                walkForSettle * IDLE_SETTLE_WALK_WEIGHT
                        + horizontalForSettle * IDLE_SETTLE_HORIZONTAL_WEIGHT
                        + Math.abs(sample.verticalSpeed()) * IDLE_SETTLE_VERTICAL_WEIGHT
                        + turnForSettle * IDLE_SETTLE_TURN_WEIGHT
                        + strafeForSettle * IDLE_SETTLE_STRAFE_WEIGHT,
                0.0F,
                1.0F
        );
        float idleSettleTarget = (1.0F - settleActivity);
        idleSettleTarget *= IDLE_SETTLE_TARGET_MUL;
        // Entering and leaving idle ease at different rates. As an example of the easing, smoothed
        // 0.2 with target 0.8 and response 0.1 becomes 0.2 + 0.6 × 0.1 = 0.26.
        float idleSettleResponse = idleSettleTarget > runtime.smoothedIdleSettle ? IDLE_SETTLE_ENTER_RESPONSE : IDLE_SETTLE_EXIT_RESPONSE;
        runtime.smoothedIdleSettle += (idleSettleTarget - runtime.smoothedIdleSettle) * idleSettleResponse;
        float idleSettle = runtime.smoothedIdleSettle;
        // The argument is 0 when idleSettle equals IDLE_SETTLE_EXTRA_DAMP_START and 1 when
        // idleSettle reaches 1, so extra damping only ramps in late in the settle.
        float idleExtraDamp = DynamicCapeTuning.smoothstep01((idleSettle - IDLE_SETTLE_EXTRA_DAMP_START)
                / (1.0F - IDLE_SETTLE_EXTRA_DAMP_START));
        // Goes from 1 (no extra damping) toward IDLE_SETTLE_ALL_VEL_DAMPING as idleExtraDamp goes
        // from 0 to 1; it is applied to all three axes.
        float idleExtraVelMul = Mth.lerp(idleExtraDamp, 1.0F, IDLE_SETTLE_ALL_VEL_DAMPING);
        float zSwing = turnSwingChannel.compute(sample) * Mth.lerp(idleSettle, 1.0F, Z_SWING_IDLE_MUL);

        for (int row = 0; row < CapeModel.ROWS; row++) {
            // With ROWS = 14, row 0 gets 1/14 and the last row gets 1, so the swing push grows
            // with row index.
            float rowFactor = (row + 1.0F) / CapeModel.ROWS;
            for (int col = 0; col < CapeModel.COLS; col++) {
                CapeCell cell = runtime.cells[row][col];
                float desiredX = field.smoothX[row][col];
                float desiredY = field.smoothY[row][col];
                float desiredZ = field.smoothZ[row][col];

                // The cell's rowV blends gain from 0.085 down to 0.060 and damping from 0.80 up to
                // 0.88. At 0.5 this gives gain 0.0725 and damping 0.84, with X gain 0.0725 × 0.82
                // ≈ 0.059.
                float softness = cell.rowV;
                float axisGain = Mth.lerp(softness, 0.085F, 0.060F);
                float axisDamping = Mth.lerp(softness, 0.80F, 0.88F);
                float xGain = axisGain * 0.82F;
                float yGain = axisGain;
                float zGain = axisGain;
                float xDamping = Mth.lerp(softness, 0.82F, 0.90F);
                float yDamping = axisDamping;
                float zDamping = axisDamping;

                // Crouching only retunes the X axis.
                if (sample.capeCrouching()) {
                    xGain *= X_CROUCH_INTEGRATOR_GAIN_MUL;
                    xDamping *= X_CROUCH_INTEGRATOR_DAMPING_MUL;
                }
                // Water scales gains only; damping is left as is.
                if (sample.inWater()) {
                    xGain *= WATER_RETURN_GAIN_MUL;
                    yGain *= WATER_RETURN_GAIN_MUL;
                    zGain *= WATER_RETURN_GAIN_MUL;
                }
                float landingGainMul = Mth.lerp(runtime.landingRecovery, 1.0F, LANDING_RECOVERY_INTEGRATOR_GAIN_MUL);
                xGain *= landingGainMul;
                yGain *= landingGainMul;
                zGain *= landingGainMul;
                // Blending toward min(damping, limit) means landing recovery can only lower
                // damping, never raise it.
                xDamping = Mth.lerp(runtime.landingRecovery, xDamping, Math.min(xDamping, LANDING_RECOVERY_INTEGRATOR_DAMPING));
                yDamping = Mth.lerp(runtime.landingRecovery, yDamping, Math.min(yDamping, LANDING_RECOVERY_INTEGRATOR_DAMPING));
                zDamping = Mth.lerp(runtime.landingRecovery, zDamping, Math.min(zDamping, LANDING_RECOVERY_INTEGRATOR_DAMPING));

                // Idle shrinks only the Y and Z targets; X keeps its full target.
                desiredY *= Mth.lerp(idleSettle, 1.0F, IDLE_SETTLE_Y_TARGET_MUL);
                desiredZ *= Mth.lerp(idleSettle, 1.0F, IDLE_SETTLE_Z_TARGET_MUL);
                // Once extra damping is active, Y/Z targets below the cutoff snap to zero so tiny
                // offsets stop driving motion.
                if (idleExtraDamp > 0.001F) {
                    if (Math.abs(desiredY) < IDLE_SETTLE_MICRO_TARGET_CUTOFF) {
                        desiredY = 0.0F;
                    }
                    if (Math.abs(desiredZ) < IDLE_SETTLE_MICRO_TARGET_CUTOFF) {
                        desiredZ = 0.0F;
                    }
                }
                xDamping = Mth.lerp(idleSettle, xDamping, 0.965F);
                yDamping = Mth.lerp(idleSettle, yDamping, IDLE_SETTLE_Y_DAMPING);
                zDamping = Mth.lerp(idleSettle, zDamping, IDLE_SETTLE_Z_DAMPING);

                // Velocity is updated from the spring pull and damped before the position moves by
                // the new velocity; reversing these steps changes the response.
                cell.velX += (desiredX - cell.x) * xGain;
                cell.velX *= xDamping;
                cell.velX *= idleExtraVelMul;
                cell.x += cell.velX;

                cell.velY += (desiredY - cell.y) * yGain;
                cell.velY *= yDamping;
                cell.velY *= idleExtraVelMul;
                // At high idle, velocities below the cutoff are zeroed so cells come to rest
                // instead of drifting forever.
                if (idleSettle > 0.60F && Math.abs(cell.velY) < IDLE_SETTLE_VEL_CUTOFF) {
                    cell.velY = 0.0F;
                }
                // The soft lock blends the position toward zero before this step's velocity is
                // added.
                if (idleSettle > IDLE_SETTLE_SOFT_LOCK_START) {
                    cell.y = Mth.lerp(IDLE_SETTLE_SOFT_LOCK_BLEND, cell.y, 0.0F);
                }
                cell.y += cell.velY;

                cell.velZ += (desiredZ - cell.z) * zGain;
                // The swing is added before damping, so it is damped in the same step as the
                // spring pull.
                cell.velZ += zSwing * Z_SWING_GAIN * rowFactor;
                cell.velZ *= zDamping;
                cell.velZ *= idleExtraVelMul;
                if (idleSettle > 0.60F && Math.abs(cell.velZ) < IDLE_SETTLE_VEL_CUTOFF) {
                    cell.velZ = 0.0F;
                }
                if (idleSettle > IDLE_SETTLE_SOFT_LOCK_START) {
                    cell.z = Mth.lerp(IDLE_SETTLE_SOFT_LOCK_BLEND, cell.z, 0.0F);
                }
                cell.z += cell.velZ;
            }
        }
    }
}
