/*
 * Turns strafing and turning into a smoothed lateral intent stored in runtime. That intent shifts
 * a trailing centre across the cape width and drives a column-to-column Y chain. Each cell then
 * sums lateral lean, chain offset, a walk wave, turn bonuses and flutter into Y and Z. Gliding
 * (fallFlying) swaps in its own gains. Standing-still turning on the ground uses its own assist,
 * activity and release rate. Landing, fall and swim values are read from runtime as other code
 * maintains them.
 */
package com.lanlanix.cape;

import static com.lanlanix.cape.DynamicCapeTuning.*;

import net.minecraft.util.Mth;

public final class LateralInfluenceChannel implements CapeInfluenceChannel {
	@Override
	public void apply(CapeTargetField field, CapeMotionSample sample, DynamicCapeLayer.RuntimeState runtime) {
		// Side speed whose scaled size is under the deadzone is zeroed, so tiny drift produces no
		// intent.
		float sideIntent = sample.localSideSpeed() * LATERAL_SIDE_SPEED_SCALE;
		if (Math.abs(sideIntent) < LATERAL_SIDE_DEADZONE) {
			sideIntent = 0.0F;
		}

		float forwardAbs = Math.abs(sample.localForwardSpeed());
		float sideAbs = Math.abs(sample.localSideSpeed());
		float forwardDominance = 0.0F;
		if (forwardAbs + sideAbs > 0.0001F) {
			// For example, forward 0.3 and side 0.1 give dominance 0.75. Then (0.75-0.55)/0.35 ≈
			// 0.57, so only about 43% of side intent remains. Dominance up to 0.55 keeps all of
			// it, and 0.9 or more removes it.
			forwardDominance = forwardAbs / (forwardAbs + sideAbs);
		}
		float forwardSuppress = 1.0F - Mth.clamp(
				(forwardDominance - 0.55F)
						/ 0.35F,
				0.0F,
				1.0F
		);

		// Idle turning means standing on the ground in no special state, with no walk and no side
		// intent but a turn above the deadzone. Turn assist is then multiplied by
		// IDLE_TURN_ASSIST_MUL.
		boolean idleTurnMode = sample.onGround()
				&& !sample.swimming()
				&& !sample.onClimbable()
				&& !sample.capeCrouching()
				&& !sample.fallFlying()
				&& sample.walkSpeed() < LATERAL_INTENT_IDLE_DEADZONE
				&& Math.abs(sideIntent) < LATERAL_SIDE_DEADZONE
				&& Math.abs(sample.turnDelta()) >= LATERAL_INTENT_IDLE_DEADZONE;
		float turnAssist = LATERAL_TURN_ASSIST
				* (idleTurnMode ? IDLE_TURN_ASSIST_MUL : 1.0F)
				* (sample.fallFlying() ? ELYTRA_TURN_ASSIST_MUL : 1.0F);
		float sideIntentMul = sample.fallFlying() ? ELYTRA_LATERAL_INTENT_MUL : 1.0F;
		float lateralIntentRaw = Mth.clamp(
				sideIntent * forwardSuppress * sideIntentMul + sample.turnDelta() * turnAssist,
				-1.0F,
				1.0F
		);

		// With no side intent, turn or walk, the target is forced to 0. On the ground outside
		// special states, the idle release rate is used. Otherwise the general release rate
		// applies.
		boolean releasingLateral = Math.abs(sideIntent) < LATERAL_SIDE_DEADZONE
				&& Math.abs(sample.turnDelta()) < LATERAL_INTENT_IDLE_DEADZONE
				&& sample.walkSpeed() < LATERAL_INTENT_IDLE_DEADZONE;
		boolean idleReleaseContext = sample.onGround()
				&& !sample.swimming()
				&& !sample.onClimbable()
				&& !sample.fallFlying()
				&& sample.walkSpeed() < LATERAL_INTENT_IDLE_DEADZONE;
		float lateralTarget = releasingLateral ? 0.0F : lateralIntentRaw;
		float lateralResponse = releasingLateral
				? (idleReleaseContext ? IDLE_TURN_RELEASE_RESPONSE : LATERAL_RELEASE_RESPONSE)
				: LATERAL_INTENT_RESPONSE;
		runtime.smoothedLateralIntent += (lateralTarget - runtime.smoothedLateralIntent) * lateralResponse;
		// Snapping tiny values to zero ends the exponential decay exactly. This lets the
		// trailing-centre return zone and the chain deadzone engage.
		if (Math.abs(runtime.smoothedLateralIntent) < LATERAL_INTENT_ZERO_CLAMP) {
			runtime.smoothedLateralIntent = 0.0F;
		}

		// The centre moves opposite to the intent's sign: positive intent moves it below 0.5,
		// negative above. The clamp keeps it on the cape.
		float trailingCenterRaw = 0.5F
				- runtime.smoothedLateralIntent * STRAFE_TRAIL_SHIFT;
		trailingCenterRaw = Mth.clamp(trailingCenterRaw, 0.0F, 1.0F);
		float trailingResponse = TRAILING_CENTER_RESPONSE;
		// Near-zero intent overrides the target to the middle and uses the return rate.
		if (Math.abs(runtime.smoothedLateralIntent) < TRAILING_CENTER_RETURN_ZONE) {
			trailingCenterRaw = 0.5F;
			trailingResponse = TRAILING_CENTER_RETURN_RESPONSE;
		}
		runtime.smoothedTrailingCenter += (trailingCenterRaw - runtime.smoothedTrailingCenter) * trailingResponse;
		runtime.smoothedTrailingCenter = Mth.clamp(runtime.smoothedTrailingCenter, 0.0F, 1.0F);

		float lateralAbs = Math.abs(runtime.smoothedLateralIntent);
		float lateralDir = Math.signum(runtime.smoothedLateralIntent);

		updateLateralYChain(runtime, runtime.smoothedLateralIntent);

		// Chain activity saturates at |intent| 0.5. For example, 0.25 gives 0.5, halfway toward
		// LATERAL_Y_CHAIN_BASE_SUPPRESS.
		float chainActivity = Mth.clamp(lateralAbs * 2.0F, 0.0F, 1.0F);
		float baseLateralYSuppress = Mth.lerp(chainActivity, 1.0F, LATERAL_Y_CHAIN_BASE_SUPPRESS);

		float speedActivity = DynamicCapeTuning.computeWalkSpeedActivity(sample.walkSpeed());
		float walkFreq = DynamicCapeTuning.computeWalkFrequency(speedActivity);
		// The idle deadzone is subtracted, so walking slower than it gives no walk wave.
		float walkForYZ = Math.max(0.0F, sample.walkSpeed() - LATERAL_INTENT_IDLE_DEADZONE);
		float locomotionYZActivity = sample.fallFlying()
				? Mth.clamp(sample.horizontalSpeed() * ELYTRA_YZ_SPEED_WEIGHT, 0.0F, 1.0F)
				: Mth.clamp(walkForYZ * LOCOMOTION_YZ_ACTIVITY_WEIGHT, 0.0F, 1.0F);
		float turnActivity = sample.fallFlying()
				? Mth.clamp(Math.abs(sample.turnDelta()) * ELYTRA_YZ_TURN_WEIGHT, 0.0F, 1.0F)
				: 0.0F;
		float idleTurnActivity = (!sample.fallFlying() && idleReleaseContext)
				? Mth.clamp(Math.abs(sample.turnDelta()) * IDLE_TURN_YZ_ACTIVITY_WEIGHT, 0.0F, 1.0F)
				: 0.0F;
		float yMul = sample.fallFlying() ? ELYTRA_Y_MUL : 1.0F;
		float zMul = sample.fallFlying() ? ELYTRA_Z_MUL : 1.0F;
		float horizontalYMul = sample.fallFlying() ? 1.0F : 0.8F;
		float ladderOscMul = sample.onClimbable() ? LADDER_OSCILLATION_MUL : 1.0F;
		float ySpeedActivity = Mth.clamp(sample.walkSpeed() * Y_SPEED_BOOST_WALK_WEIGHT
				+ sample.horizontalSpeed() * Y_SPEED_BOOST_HORIZONTAL_WEIGHT, 0.0F, 1.0F);
		float ySpeedBoost = 1.0F + ySpeedActivity * Y_SPEED_BOOST_MAX;
		boolean bottomWalk = sample.inWater() && !sample.swimming() && sample.onGround();

		float flutterFreq = ELYTRA_FLUTTER_FREQ_BASE * Mth.lerp(locomotionYZActivity, 1.0F, ELYTRA_FLUTTER_FREQ_SPEED_MUL);
		float yMulCombined = Y_GAIN * Y_BASE_AMPLITUDE_MUL * horizontalYMul * ySpeedBoost * ladderOscMul * yMul;
		float zMulCombined = Z_BASE_AMPLITUDE_MUL * ladderOscMul * zMul;
		float landingLocomotionMul = Mth.lerp(runtime.landingRecovery, 1.0F, 1.0F - LANDING_RECOVERY_LOCOMOTION_SUPPRESS);
		float fallMovementMul = Mth.lerp(runtime.smoothedFallActivation, 1.0F, FALL_MOVEMENT_INFLUENCE_MUL);
		float swimInfluenceMul = sample.swimming()
				? Mth.lerp(DynamicCapeTuning.smoothstep01(runtime.smoothedSwimActivity), 1.0F, 0.24F)
				: 1.0F;

		for (int row = 0; row < CapeModel.ROWS; row++) {
			for (int col = 0; col < CapeModel.COLS; col++) {
				CapeCell cell = runtime.cells[row][col];
				float colPos = CapeModel.getColumnU(col);
				float colSigned = colPos - 0.5F;
				float centerDist = Math.abs(colSigned) * 2.0F;

				float distToTrailing = Math.abs(colPos - runtime.smoothedTrailingCenter);
				// Weight is 1 at the trailing centre and falls linearly to 0 at
				// STRAFE_TRAIL_RADIUS, then is squared. For example, halfway gives 0.5, squared to
				// 0.25, which sharpens the peak.
				float tailWeight = Mth.clamp(
						1.0F - distToTrailing / STRAFE_TRAIL_RADIUS,
						0.0F,
						1.0F
				);
				tailWeight *= tailWeight;

				float v = cell.rowV;
				// Subtracting 0.5 makes cells near the trailing centre lean one way and distant
				// cells the other.
				float lateralY = lateralDir
						* (tailWeight - 0.5F)
						* lateralAbs
						* (LATERAL_Y_BASE
						+ cell.edgeWeight * LATERAL_Y_EDGE);
				lateralY *= baseLateralYSuppress;
				float chainY = runtime.smoothedLateralYChain[col]
						* Mth.lerp(v, LATERAL_Y_CHAIN_ROW_TOP, LATERAL_Y_CHAIN_ROW_BOTTOM);
				float lateralZ = lateralDir * (tailWeight - 0.5F)
						* cell.edgeWeight
						* lateralAbs
						* LATERAL_Z_BASE;
				float rowWeight = 0.25F + 0.75F * v;

				// Subtracting distance from the centre delays outer columns, so the walk wave
				// starts mid-cape and spreads outward.
				float centerPhase = sample.walkPos() * walkFreq + v * LOCOMOTION_CENTER_WAVE_ROW_PHASE
						- centerDist * LOCOMOTION_CENTER_WAVE_PHASE;
				float centerWave = Mth.sin(centerPhase);
				float edgeGain = 1.0F + centerDist * LOCOMOTION_CENTER_WAVE_EDGE_GAIN;
				float locomotionY = centerWave * locomotionYZActivity * rowWeight * colSigned
						* LOCOMOTION_Y_WAVE_AMPLITUDE
						* edgeGain;
				float locomotionZ = centerWave * locomotionYZActivity * rowWeight
						* LOCOMOTION_Z_WAVE_AMPLITUDE
						* edgeGain;
				float turnBonusY = sample.turnDelta()
						* (turnActivity * ELYTRA_TURN_Y_BONUS
						+ idleTurnActivity * IDLE_TURN_Y_BONUS)
						* rowWeight
						* colSigned;
				float turnBonusZ = sample.turnDelta()
						* (turnActivity * ELYTRA_TURN_Z_BONUS
						+ idleTurnActivity * IDLE_TURN_Z_BONUS)
						* rowWeight
						* (0.35F + 0.65F * cell.edgeWeight);

				float columnPhaseMul = Mth.lerp(v, FLUTTER_COLUMN_PHASE_TOP, FLUTTER_COLUMN_PHASE_BOTTOM);
				float flutterPhase = sample.ageInTicks() * flutterFreq
						+ row * 0.42F
						+ col * 0.77F * columnPhaseMul * FABRIC_FLUTTER_COLUMN_PHASE_MUL;
				// Flutter scales with lateral intent, so it is absent when there is no sideways
				// motion.
				float flutterZ = Mth.sin(flutterPhase)
						* lateralAbs
						* (0.25F + 0.75F * v)
						* FLUTTER_Z_AMPLITUDE;

				// Underwater bottom-walking mostly removes the Y wave and turn bonus and
				// strengthens Z.
				if (bottomWalk) {
					locomotionY *= 0.18F;
					turnBonusY *= 0.18F;
					locomotionZ *= 1.25F;
					flutterZ *= 1.2F;
				}

				// The ladder multiplier is already folded into yMulCombined and zMulCombined, so
				// it is not repeated here.
				float channelBlend = landingLocomotionMul * fallMovementMul * swimInfluenceMul;
				field.rawY[row][col] += (lateralY + chainY + locomotionY + turnBonusY) * yMulCombined * channelBlend;
				field.rawZ[row][col] += (lateralZ + locomotionZ + turnBonusZ + flutterZ) * zMulCombined * channelBlend;
			}
		}
	}

	/**
	 * When intent is inside the deadzone, all columns relax toward 0. Otherwise one end column
	 * chases intent times the amplitude. Each following column chases its neighbour's
	 * already-updated value times LATERAL_Y_CHAIN_PROPAGATION, so the offset ripples across within
	 * a call and over later calls. Positive targets lead from column 0, and negative targets lead
	 * from the last column. Every value is clamped to plus or minus the amplitude.
	 */
	private static void updateLateralYChain(DynamicCapeLayer.RuntimeState runtime, float smoothedIntent) {
		float[] chain = runtime.smoothedLateralYChain;
		if (Math.abs(smoothedIntent) < LATERAL_Y_CHAIN_IDLE_DEADZONE) {
			for (int col = 0; col < CapeModel.COLS; col++) {
				chain[col] += (0.0F - chain[col]) * LATERAL_Y_CHAIN_RELEASE_RESPONSE;
			}
			return;
		}

		float chainTarget = smoothedIntent * LATERAL_Y_CHAIN_AMPLITUDE;
		if (chainTarget > 0.0F) {
			chain[0] += (chainTarget - chain[0]) * LATERAL_Y_CHAIN_LEAD_RESPONSE;
			chain[0] = Mth.clamp(chain[0], -LATERAL_Y_CHAIN_AMPLITUDE, LATERAL_Y_CHAIN_AMPLITUDE);
			for (int col = 1; col < CapeModel.COLS; col++) {
				float target = chain[col - 1] * LATERAL_Y_CHAIN_PROPAGATION;
				chain[col] += (target - chain[col]) * LATERAL_Y_CHAIN_CHASE_RESPONSE;
				chain[col] = Mth.clamp(chain[col], -LATERAL_Y_CHAIN_AMPLITUDE, LATERAL_Y_CHAIN_AMPLITUDE);
			}
			return;
		}

		// For a negative target, the same propagation runs from the last column back to column 0.
		int last = CapeModel.COLS - 1;
		chain[last] += (chainTarget - chain[last]) * LATERAL_Y_CHAIN_LEAD_RESPONSE;
		chain[last] = Mth.clamp(chain[last], -LATERAL_Y_CHAIN_AMPLITUDE, LATERAL_Y_CHAIN_AMPLITUDE);
		for (int col = last - 1; col >= 0; col--) {
			float target = chain[col + 1] * LATERAL_Y_CHAIN_PROPAGATION;
			chain[col] += (target - chain[col]) * LATERAL_Y_CHAIN_CHASE_RESPONSE;
			chain[col] = Mth.clamp(chain[col], -LATERAL_Y_CHAIN_AMPLITUDE, LATERAL_Y_CHAIN_AMPLITUDE);
		}
	}
}
