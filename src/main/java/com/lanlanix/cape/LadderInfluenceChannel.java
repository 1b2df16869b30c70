package com.lanlanix.cape;

import net.minecraft.util.Mth;

/**
 * Only updates the smoothed ladder activity and climb direction used by other channels; writes
 * nothing to the field.
 */
public final class LadderInfluenceChannel implements CapeInfluenceChannel {
	@Override
	public void apply(CapeTargetField field, CapeMotionSample sample, DynamicCapeLayer.RuntimeState runtime) {
		float climbSpeed = sample.onClimbable() ? Math.abs(sample.verticalSpeed()) : 0.0F;
		// A vertical climb speed of about 0.083 or more saturates activity at 1.
		float activityRaw = Mth.clamp(climbSpeed * 12.0F, 0.0F, 1.0F);
		runtime.smoothedLadderActivity += (activityRaw - runtime.smoothedLadderActivity) * 0.16F;

		// Direction is +1 climbing, -1 descending and 0 when still; it is clamped so the sway
		// phase stays bounded.
		float directionRaw = activityRaw > 0.001F ? Math.signum(sample.verticalSpeed()) : 0.0F;
		runtime.smoothedLadderDirection += (directionRaw - runtime.smoothedLadderDirection) * 0.14F;
		runtime.smoothedLadderDirection = Mth.clamp(runtime.smoothedLadderDirection, -1.0F, 1.0F);
	}
}
