/*
 * Builds the cape's X (pitch) targets from a per-row share of the tail tilt plus a travelling sine
 * wave. The wave's amplitude follows movement speed and the jump wave. It is damped by fall
 * activation, swimming and crouching. The method also smooths the root tilt into
 * runtime.smoothedXRootTilt. Jump and fall values come from runtime as maintained elsewhere.
 */
package com.lanlanix.cape;

import static com.lanlanix.cape.DynamicCapeTuning.*;

import net.minecraft.util.Mth;

public final class ForwardInfluenceChannel implements CapeInfluenceChannel {
	@Override
	public void apply(CapeTargetField field, CapeMotionSample sample, DynamicCapeLayer.RuntimeState runtime) {
		float rootTiltDeg = DynamicCapeTuning.computeXRootTiltDeg(sample);
		// A separate rate is used when the target rises above the current value, so tilt can enter
		// and leave at different speeds.
		float rootResponse = rootTiltDeg > runtime.smoothedXRootTilt
				? X_ROOT_ENTER_RESPONSE
				: X_ROOT_EXIT_RESPONSE;
		runtime.smoothedXRootTilt += (rootTiltDeg - runtime.smoothedXRootTilt) * rootResponse;

		float tailTiltDeg = DynamicCapeTuning.computeXTailTiltDeg(sample);
		float waveActivity = Mth.clamp(
				sample.walkSpeed() * X_MOVEMENT_WAVE_ACTIVITY_WALK_WEIGHT
						+ sample.horizontalSpeed() * X_MOVEMENT_WAVE_ACTIVITY_HORIZONTAL_WEIGHT
						+ (!sample.onGround() ? Math.abs(sample.verticalSpeed()) * X_MOVEMENT_WAVE_ACTIVITY_VERTICAL_WEIGHT : 0.0F),
				0.0F,
				1.0F
		);

		float fallSuppress = Mth.lerp(runtime.smoothedFallActivation, 1.0F, X_MOVEMENT_WAVE_FALL_SUPPRESS_MUL);
		float swimSuppress = sample.swimming()
				? Mth.lerp(DynamicCapeTuning.smoothstep01(runtime.smoothedSwimActivity), 1.0F, X_SWIM_WAVE_MUL)
				: 1.0F;

		// The boost is the product of the smoothed jump wave, its envelope and a suppression
		// derived from the smoothed fall pivot. If any of these is zero, there is no jump boost.
		float jumpBoost = runtime.smoothedJumpWave
				* runtime.jumpWaveEnvelope
				* DynamicCapeTuning.computeJumpFallSuppress(DynamicCapeTuning.smoothstep01(runtime.smoothedFallPivot))
				* X_MOVEMENT_WAVE_JUMP_BOOST_DEG;
		float waveAmplitudeDeg = (X_MOVEMENT_WAVE_BASE_DEG * waveActivity + jumpBoost) * fallSuppress * swimSuppress;

		if (sample.capeCrouching()) {
			waveAmplitudeDeg *= X_CROUCH_WAVE_MUL;
		}

		float walkSpeedActivity = DynamicCapeTuning.computeWalkSpeedActivity(sample.walkSpeed());
		float walkPhase = sample.walkPos() * DynamicCapeTuning.computeWalkFrequency(walkSpeedActivity);
		// Wave speed blends from 0.35 at rest to X_MOVEMENT_WAVE_SPEED_MUL at full activity.
		float motionPhase = sample.ageInTicks() * X_MOVEMENT_WAVE_TIME_SPEED * Mth.lerp(waveActivity, 0.35F, X_MOVEMENT_WAVE_SPEED_MUL);

		for (int row = 0; row < CapeModel.ROWS; row++) {
			float rowTiltDeg = tailTiltDeg * DynamicCapeTuning.computeXRowShare(row);
			float rowV = CapeModel.getRowCenterV(row);
			// The weight runs from 0.2 at the top (rowV 0) to 1.0 at rowV 1. For example, rowV 0.5
			// gives 0.6, so lower rows swing more.
			float rowWeight = 0.2F + 0.8F * rowV;
			for (int col = 0; col < CapeModel.COLS; col++) {
				float colU = CapeModel.getColumnU(col) - 0.5F;
				// Subtracting rowV times the row phase delays lower rows, so the wave appears to
				// travel down the cape.
				float wave = Mth.sin(walkPhase + motionPhase - rowV * X_MOVEMENT_WAVE_ROW_PHASE + colU * X_MOVEMENT_WAVE_COL_PHASE);
				field.rawX[row][col] += rowTiltDeg + wave * rowWeight * waveAmplitudeDeg;
			}
		}
	}
}
