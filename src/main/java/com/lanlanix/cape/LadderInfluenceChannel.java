/*
 * Tracks climbing. It smooths ladder activity from the absolute vertical speed on a climbable, and
 * ladder direction from that speed's sign. It writes only runtime state, which the sway and
 * lateral channels read.
 */
package com.lanlanix.cape;

import static com.lanlanix.cape.DynamicCapeTuning.*;

import net.minecraft.util.Mth;

public final class LadderInfluenceChannel implements CapeInfluenceChannel {
	@Override
	public void apply(CapeTargetField field, CapeMotionSample sample, DynamicCapeLayer.RuntimeState runtime) {
		float climbSpeed = sample.onClimbable() ? Math.abs(sample.verticalSpeed()) : 0.0F;
		float activityRaw = Mth.clamp(climbSpeed * LADDER_SPEED_TO_ACTIVITY, 0.0F, 1.0F);
		runtime.smoothedLadderActivity += (activityRaw - runtime.smoothedLadderActivity) * LADDER_ACTIVITY_RESPONSE;

		// Direction is set only while raw activity exceeds 0.001. Otherwise the target is 0, so
		// the direction fades out. The clamp keeps it within [-1,1].
		float directionRaw = activityRaw > 0.001F ? Math.signum(sample.verticalSpeed()) : 0.0F;
		runtime.smoothedLadderDirection += (directionRaw - runtime.smoothedLadderDirection) * LADDER_DIRECTION_RESPONSE;
		runtime.smoothedLadderDirection = Mth.clamp(runtime.smoothedLadderDirection, -1.0F, 1.0F);
	}
}
