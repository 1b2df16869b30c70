package com.lanlanix.cape;

import net.minecraft.util.Mth;

/**
 * Bends the cape toward sideways motion and turns, and adds walk, turn and flutter offsets to rawY
 * and rawZ.
 */
public final class LateralInfluenceChannel implements CapeInfluenceChannel {
	@Override
	public void apply(CapeTargetField field, CapeMotionSample sample, DynamicCapeLayer.RuntimeState runtime) {
		// Side speeds under about 0.001 count as no strafe, so small drift does not hold the cape
		// off centre.
		float sideIntent = sample.localSideSpeed() * 14.0F;
		if (Math.abs(sideIntent) < 0.015F) {
			sideIntent = 0.0F;
		}

		float forwardAbs = Math.abs(sample.localForwardSpeed());
		float sideAbs = Math.abs(sample.localSideSpeed());
		float forwardDominance = 0.0F;
		if (forwardAbs + sideAbs > 0.0001F) {
			forwardDominance = forwardAbs / (forwardAbs + sideAbs);
		}
		// Forward dominance up to 0.55 keeps full side intent; it fades linearly to zero at 0.9,
		// so diagonal running barely leans sideways.
		float forwardSuppress = 1.0F - Mth.clamp(
				(forwardDominance - 0.55F)
						/ 0.35F,
				0.0F,
				1.0F
		);

		// Standing still on the ground while turning at least 0.11 raises the turn assist by 1.8
		// so the idle turn is visible.
		boolean idleTurnMode = sample.onGround()
				&& !sample.swimming()
				&& !sample.onClimbable()
				&& !sample.capeCrouching()
				&& !sample.fallFlying()
				&& sample.walkSpeed() < 0.11F
				&& Math.abs(sideIntent) < 0.015F
				&& Math.abs(sample.turnDelta()) >= 0.11F;
		float turnAssist = 0.15F
				* (idleTurnMode ? 1.8F : 1.0F)
				* (sample.fallFlying() ? 2.1F : 1.0F);
		float sideIntentMul = sample.fallFlying() ? 1.55F : 1.0F;
		float lateralIntentRaw = Mth.clamp(
				sideIntent * forwardSuppress * sideIntentMul + sample.turnDelta() * turnAssist,
				-1.0F,
				1.0F
		);

		// With no strafe, turn or walking, the target drops to 0 and eases back faster: 0.2 idle
		// on ground, 0.4 elsewhere.
		boolean releasingLateral = Math.abs(sideIntent) < 0.015F
				&& Math.abs(sample.turnDelta()) < 0.11F
				&& sample.walkSpeed() < 0.11F;
		boolean idleReleaseContext = sample.onGround()
				&& !sample.swimming()
				&& !sample.onClimbable()
				&& !sample.fallFlying()
				&& sample.walkSpeed() < 0.11F;
		float lateralTarget = releasingLateral ? 0.0F : lateralIntentRaw;
		float lateralResponse = releasingLateral
				? (idleReleaseContext ? 0.2F : 0.4F)
				: 0.15F;
		runtime.smoothedLateralIntent += (lateralTarget - runtime.smoothedLateralIntent) * lateralResponse;
		// Snaps values under 0.03 to zero so the exponential ease cannot leave a lingering lean.
		if (Math.abs(runtime.smoothedLateralIntent) < 0.03F) {
			runtime.smoothedLateralIntent = 0.0F;
		}

		float trailingCenterRaw = 0.5F
				- runtime.smoothedLateralIntent * 0.22F;
		trailingCenterRaw = Mth.clamp(trailingCenterRaw, 0.0F, 1.0F);
		float trailingResponse = 0.17F;
		// Below 0.24 intent the trailing centre aims at the middle column and moves more slowly,
		// keeping weak leans centred.
		if (Math.abs(runtime.smoothedLateralIntent) < 0.24F) {
			trailingCenterRaw = 0.5F;
			trailingResponse = 0.14F;
		}
		runtime.smoothedTrailingCenter += (trailingCenterRaw - runtime.smoothedTrailingCenter) * trailingResponse;
		runtime.smoothedTrailingCenter = Mth.clamp(runtime.smoothedTrailingCenter, 0.0F, 1.0F);

		float lateralAbs = Math.abs(runtime.smoothedLateralIntent);
		float lateralDir = Math.signum(runtime.smoothedLateralIntent);

		// Must run after the intent is smoothed and snapped, since the chain reads the current
		// value.
		updateLateralYChain(runtime, runtime.smoothedLateralIntent);

		float chainActivity = Mth.clamp(lateralAbs * 2.0F, 0.0F, 1.0F);
		float baseLateralYSuppress = Mth.lerp(chainActivity, 1.0F, 0.45F);

		float speedActivity = DynamicCapeTuning.computeWalkSpeedActivity(sample.walkSpeed());
		float walkFreq = DynamicCapeTuning.computeWalkFrequency(speedActivity);
		// Walk speeds below 0.11 add no walk sway, matching the idle threshold used above.
		float walkForYZ = Math.max(0.0F, sample.walkSpeed() - 0.11F);
		float locomotionYZActivity = sample.fallFlying()
				? Mth.clamp(sample.horizontalSpeed() * 9.0F, 0.0F, 1.0F)
				: Mth.clamp(walkForYZ * 7.5F, 0.0F, 1.0F);
		float turnActivity = sample.fallFlying()
				? Mth.clamp(Math.abs(sample.turnDelta()) * 2.1F, 0.0F, 1.0F)
				: 0.0F;
		float idleTurnActivity = (!sample.fallFlying() && idleReleaseContext)
				? Mth.clamp(Math.abs(sample.turnDelta()) * 2.2F, 0.0F, 1.0F)
				: 0.0F;
		float yMul = sample.fallFlying() ? 1.05F : 1.0F;
		float zMul = sample.fallFlying() ? 1.15F : 1.0F;
		float horizontalYMul = sample.fallFlying() ? 1.0F : 0.8F;
		float ladderOscMul = sample.onClimbable() ? 1.6F : 1.0F;
		float ySpeedActivity = Mth.clamp(sample.walkSpeed() * 0.9F
				+ sample.horizontalSpeed() * 2.0F, 0.0F, 1.0F);
		float ySpeedBoost = 1.0F + ySpeedActivity * 0.2F;
		boolean bottomWalk = sample.inWater() && !sample.swimming() && sample.onGround();

		float flutterFreq = 0.22F * Mth.lerp(locomotionYZActivity, 1.0F, 1.5F);
		// The constant is about 1.55*0.45*1.15, the same Y scaling the sway channel uses inline.
		float yMulCombined = 0.80499995F * horizontalYMul * ySpeedBoost * ladderOscMul * yMul;
		float zMulCombined = 1.035F * ladderOscMul * zMul;
		float landingLocomotionMul = Mth.lerp(runtime.landingRecovery, 1.0F, 0.3F);
		float fallMovementMul = Mth.lerp(runtime.smoothedFallActivation, 1.0F, 0.0F);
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
				// Columns within 0.46 of the trailing centre get weight, squared for a soft
				// falloff; subtracting 0.5 in the terms below pushes far columns the opposite way.
				float tailWeight = Mth.clamp(
						1.0F - distToTrailing / 0.46F,
						0.0F,
						1.0F
				);
				tailWeight *= tailWeight;

				float v = cell.rowV;
				float lateralY = lateralDir
						* (tailWeight - 0.5F)
						* lateralAbs
						* (1.45F
						+ cell.edgeWeight * 1.05F);
				lateralY *= baseLateralYSuppress;
				float chainY = runtime.smoothedLateralYChain[col]
						* Mth.lerp(v, 0.42F, 1.0F);
				float lateralZ = lateralDir * (tailWeight - 0.5F)
						* cell.edgeWeight
						* lateralAbs
						* 0.55F;
				float rowWeight = 0.25F + 0.75F * v;

				float centerPhase = sample.walkPos() * walkFreq + v * 0.45F - centerDist * 0.28F;
				float centerWave = Mth.sin(centerPhase);
				float edgeGain = 1.0F + centerDist * 0.35F;
				float locomotionY = centerWave * locomotionYZActivity * rowWeight * colSigned
						* 2.25F
						* edgeGain;
				float locomotionZ = centerWave * locomotionYZActivity * rowWeight
						* 1.5F
						* edgeGain;
				float turnBonusY = sample.turnDelta()
						* (turnActivity * 1.75F
						+ idleTurnActivity * 1.25F)
						* rowWeight
						* colSigned;
				float turnBonusZ = sample.turnDelta()
						* (turnActivity * 1.4F
						+ idleTurnActivity * 1.6F)
						* rowWeight
						* (0.35F + 0.65F * cell.edgeWeight);

				float columnPhaseMul = Mth.lerp(v, 0.05F, 0.01F);
				float flutterPhase = sample.ageInTicks() * flutterFreq
						+ row * 0.42F
						+ col * 0.77F * columnPhaseMul * 0.45F;
				float flutterZ = Mth.sin(flutterPhase)
						* lateralAbs
						* (0.25F + 0.75F * v)
						* 0.55F;

				// Walking on a water floor damps Y to 18% and boosts the Z terms, as in the sway
				// channel.
				if (bottomWalk) {
					locomotionY *= 0.18F;
					turnBonusY *= 0.18F;
					locomotionZ *= 1.25F;
					flutterZ *= 1.2F;
				}

				float channelBlend = landingLocomotionMul * fallMovementMul * swimInfluenceMul;
				float swimMorphTotalY = (lateralY + chainY + locomotionY + turnBonusY) * yMulCombined * channelBlend;

				field.rawY[row][col] += swimMorphTotalY;
				field.rawZ[row][col] += (lateralZ + locomotionZ + turnBonusZ + flutterZ) * zMulCombined * channelBlend;
			}
		}
	}

	/**
	 * Propagates intent along the columns as a delayed chain: the leading end follows at 0.34 per
	 * call, each neighbour eases at 0.08 toward 88% of the previous one.
	 */
	private static void updateLateralYChain(DynamicCapeLayer.RuntimeState runtime, float smoothedIntent) {
		float[] chain = runtime.smoothedLateralYChain;
		// Under 0.06 intent the whole chain decays toward zero at 14% per call.
		if (Math.abs(smoothedIntent) < 0.06F) {
			for (int col = 0; col < CapeModel.COLS; col++) {
				chain[col] += (0.0F - chain[col]) * 0.14F;
			}
			return;
		}

		float chainTarget = smoothedIntent * 1.3F;
		float maxAbs = 1.3F;
		// Positive intent starts the chain at column 0; negative intent starts at column 9 and
		// runs the other way.
		if (chainTarget > 0.0F) {
			chain[0] += (chainTarget - chain[0]) * 0.34F;
			chain[0] = Mth.clamp(chain[0], -maxAbs, maxAbs);
			for (int col = 1; col < CapeModel.COLS; col++) {
				float target = chain[col - 1] * 0.88F;
				chain[col] += (target - chain[col]) * 0.08F;
				chain[col] = Mth.clamp(chain[col], -maxAbs, maxAbs);
			}
			return;
		}

		int last = CapeModel.COLS - 1;
		chain[last] += (chainTarget - chain[last]) * 0.34F;
		chain[last] = Mth.clamp(chain[last], -maxAbs, maxAbs);
		for (int col = last - 1; col >= 0; col--) {
			float target = chain[col + 1] * 0.88F;
			chain[col] += (target - chain[col]) * 0.08F;
			chain[col] = Mth.clamp(chain[col], -maxAbs, maxAbs);
		}
	}
}
