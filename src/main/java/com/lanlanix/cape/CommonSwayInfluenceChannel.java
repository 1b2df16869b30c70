/*
 * Adds a sideways sine sway to every cape cell's Y and Z targets, scaled by how active the wearer
 * is while walking, crouching, climbing, swimming, gliding or riding. The method smooths ride
 * activity itself and keeps that value in runtime. Ladder and swim activity come from runtime as
 * other channels last stored them. One activity value gates the whole grid. Each cell then gets a
 * phase from time, its own offset, its row, ladder direction and vehicle turn.
 */
package com.lanlanix.cape;

import static com.lanlanix.cape.DynamicCapeTuning.*;

import net.minecraft.util.Mth;

public final class CommonSwayInfluenceChannel implements CapeInfluenceChannel {
	@Override
	public void apply(CapeTargetField field, CapeMotionSample sample, DynamicCapeLayer.RuntimeState runtime) {
		float rideActivityRaw = sample.riding()
				? Mth.clamp(sample.vehicleHorizontalSpeed() * RIDE_ACTIVITY_SPEED_WEIGHT
						+ Math.abs(sample.vehicleTurnDelta()) * RIDE_ACTIVITY_TURN_WEIGHT, 0.0F, 1.0F)
				: 0.0F;
		// Exponential smoothing moves the stored value a RIDE_ACTIVITY_RESPONSE fraction toward
		// the raw target on each call. When not riding, the raw value is 0, so the stored value
		// decays rather than dropping at once.
		runtime.smoothedRideActivity += (rideActivityRaw - runtime.smoothedRideActivity) * RIDE_ACTIVITY_RESPONSE;

		float locomotionActivity = DynamicCapeTuning.computeLocomotionActivity(sample);
		float crouchActivity = DynamicCapeTuning.computeCrouchActivity(sample, locomotionActivity);
		float ladderActivity = runtime.smoothedLadderActivity;
		float swimActivity = runtime.smoothedSwimActivity;
		float fallFlyingActivity = DynamicCapeTuning.computeFallFlyingActivity(sample);
		float rideActivity = runtime.smoothedRideActivity;

		float rideMul = sample.ridingBoat() ? SWAY_MUL_RIDE_BOAT : SWAY_MUL_RIDE_MOUNT;
		// The weighted sum is clamped to [0,1], so several active states at once cannot push the
		// sway beyond full strength.
		float swayActivity = Mth.clamp(
				locomotionActivity * SWAY_MUL_LOCOMOTION
						+ crouchActivity * SWAY_MUL_CROUCH
						+ ladderActivity * SWAY_MUL_LADDER
						+ swimActivity * SWAY_MUL_SWIM
						+ fallFlyingActivity * SWAY_MUL_FALL_FLYING
						+ rideActivity * rideMul,
				0.0F,
				1.0F
		);
		// Below 0.001 the grid loop is skipped and nothing is added. Ride smoothing has already
		// run above, so it keeps decaying even on skipped calls.
		if (swayActivity < 0.001F) {
			return;
		}

		float speedActivity = DynamicCapeTuning.computeSwaySpeedActivity(sample);
		float swayFreq = DynamicCapeTuning.computeSwayFrequency(speedActivity);
		float ySpeedBoost = 1.0F + speedActivity * Y_SPEED_BOOST_MAX;
		// This bias is added to the wave only for Y, scaled by 0.2, so the sway leans toward the
		// strafe, climb or vehicle-turn side.
		float direction = sample.strafe() * SWAY_DIRECTION_LATERAL_WEIGHT
				+ runtime.smoothedLadderDirection * SWAY_DIRECTION_LADDER_WEIGHT
				+ sample.vehicleTurnDelta() * SWAY_DIRECTION_RIDE_WEIGHT;
		float ladderOscMul = sample.onClimbable() ? LADDER_OSCILLATION_MUL : 1.0F;

		boolean bottomWalk = sample.inWater() && !sample.swimming() && sample.onGround();
		// With landingRecovery at 0 this gives 1. At 1 it gives 1 -
		// LANDING_RECOVERY_LOCOMOTION_SUPPRESS.
		float landingLocomotionMul = Mth.lerp(runtime.landingRecovery, 1.0F, 1.0F - LANDING_RECOVERY_LOCOMOTION_SUPPRESS);
		float fallMovementMul = Mth.lerp(runtime.smoothedFallActivation, 1.0F, FALL_MOVEMENT_INFLUENCE_MUL);
		float swimInfluenceMul = sample.swimming()
				? Mth.lerp(DynamicCapeTuning.smoothstep01(runtime.smoothedSwimActivity), 1.0F, 0.24F)
				: 1.0F;

		for (int row = 0; row < CapeModel.ROWS; row++) {
			for (int col = 0; col < CapeModel.COLS; col++) {
				CapeCell cell = runtime.cells[row][col];
				float v = cell.rowV;
				float colU = CapeModel.getColumnU(col) - 0.5F;
				float phase = sample.ageInTicks() * swayFreq + cell.phaseOffset * SWAY_PHASE_SPREAD + v * SWAY_ROW_PHASE
						+ runtime.smoothedLadderDirection * SWAY_LADDER_DIRECTION_PHASE
						+ sample.vehicleTurnDelta() * SWAY_RIDE_TURN_PHASE;
				float sideWave = Mth.sin(phase + colU * SWAY_TWIST_PHASE);
				float rowWeight = SWAY_ROW_BASE_WEIGHT + SWAY_ROW_EXTRA_WEIGHT * v;
				float activity = swayActivity * rowWeight;

				// Multiplying by colU gives opposite signs to columns on either side of U 0.5, and
				// no Y to a column at exactly 0.5, so the cloth twists about its centre line.
				float ySway = (sideWave + direction * 0.2F) * activity * colU
						* SWAY_Y
						* Y_BASE_AMPLITUDE_MUL
						* ySpeedBoost;
				// With edgeWeight 0 the factor is still 0.35, and with edgeWeight 1 it is 1.0, so
				// edge cells flap hardest.
				float zSway = sideWave * activity * (0.35F + 0.65F * cell.edgeWeight)
						* SWAY_Z;
				zSway *= Z_BASE_AMPLITUDE_MUL;

				// Walking on the bottom underwater cuts Y to 22% and raises Z by 30%.
				if (bottomWalk) {
					ySway *= 0.22F;
					zSway *= 1.3F;
				}

				// This product applies all four suppressors together. For example, 0.5 from
				// landing and 0.5 from falling leave 25% of the sway.
				float channelBlend = ladderOscMul * landingLocomotionMul * fallMovementMul * swimInfluenceMul;
				field.rawY[row][col] += ySway * channelBlend;
				field.rawZ[row][col] += zSway * channelBlend;
			}
		}
	}
}
