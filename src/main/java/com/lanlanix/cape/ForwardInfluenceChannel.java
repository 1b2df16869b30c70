package com.lanlanix.cape;

import net.minecraft.util.Mth;

/**
 * Adds a pitch (rawX) tilt from root to tail plus a walk-driven wave that grows toward the tail.
 */
public final class ForwardInfluenceChannel implements CapeInfluenceChannel {
	@Override
	public void apply(CapeTargetField field, CapeMotionSample sample, DynamicCapeLayer.RuntimeState runtime) {
		float rootTiltDeg = DynamicCapeTuning.computeXRootTiltDeg(sample);
		// Rises faster (0.22) than it settles (0.14), so the cape lifts quickly and drops back
		// gently.
		float rootResponse = rootTiltDeg > runtime.smoothedXRootTilt
				? 0.22F
				: 0.14F;
		runtime.smoothedXRootTilt += (rootTiltDeg - runtime.smoothedXRootTilt) * rootResponse;

		float tailTiltDeg = DynamicCapeTuning.computeXTailTiltDeg(sample);
		float waveActivity = Mth.clamp(
				sample.walkSpeed() * 2.4F
						+ sample.horizontalSpeed() * 3.2F
						+ (!sample.onGround() ? Math.abs(sample.verticalSpeed()) * 2.0F : 0.0F),
				0.0F,
				1.0F
		);

		float fallSuppress = Mth.lerp(runtime.smoothedFallActivation, 1.0F, 0.25F);
		float swimSuppress = sample.swimming()
				? Mth.lerp(DynamicCapeTuning.smoothstep01(runtime.smoothedSwimActivity), 1.0F, 0.16F)
				: 1.0F;

		// Jump lift is damped as the fall pivot grows; 16.38 sets its peak in degrees before the
		// fall and swim suppressors.
		float jumpBoost = runtime.smoothedJumpWave
				* runtime.jumpWaveEnvelope
				* DynamicCapeTuning.computeJumpFallSuppress(DynamicCapeTuning.smoothstep01(runtime.smoothedFallPivot))
				* 16.38F;
		// Example: waveActivity 1 with no jump, fall or swim gives 7.64 degrees of wave at full
		// row weight.
		float waveAmplitudeDeg = (7.64F * waveActivity + jumpBoost) * fallSuppress * swimSuppress;

		if (sample.capeCrouching()) {
			waveAmplitudeDeg *= 0.48F;
		}

		float walkSpeedActivity = DynamicCapeTuning.computeWalkSpeedActivity(sample.walkSpeed());
		float walkPhase = sample.walkPos() * DynamicCapeTuning.computeWalkFrequency(walkSpeedActivity);
		float motionPhase = sample.ageInTicks() * 0.126F * Mth.lerp(waveActivity, 0.35F, 2.2F);

		for (int row = 0; row < CapeModel.ROWS; row++) {
			float rowTiltDeg = tailTiltDeg * DynamicCapeTuning.computeXRowShare(row);
			float rowV = CapeModel.getRowCenterV(row);
			float rowWeight = 0.2F + 0.8F * rowV;
			for (int col = 0; col < CapeModel.COLS; col++) {
				float colU = CapeModel.getColumnU(col) - 0.5F;
				// Subtracting rowV*5.4 delays lower rows so the wave travels down the cape.
				float wave = Mth.sin(walkPhase + motionPhase - rowV * 5.4F + colU * 0.08F);
				field.rawX[row][col] += rowTiltDeg + wave * rowWeight * waveAmplitudeDeg;
			}
		}
	}
}
