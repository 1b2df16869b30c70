/*
 * Smooths swim activity, using a separate rate when rising than when falling. While activity
 * exceeds 0.001, it advances runtime.swimMotionTime by a base step plus an activity-scaled step.
 * It writes only runtime state.
 */
package com.lanlanix.cape;

import static com.lanlanix.cape.DynamicCapeTuning.*;

public final class SwimInfluenceChannel implements CapeInfluenceChannel {
	@Override
	public void apply(CapeTargetField field, CapeMotionSample sample, DynamicCapeLayer.RuntimeState runtime) {
		float activityRaw = DynamicCapeTuning.computeSwimActivity(sample);
		float response = activityRaw > runtime.smoothedSwimActivity
				? SWIM_ACTIVITY_ENTER_RESPONSE
				: SWIM_ACTIVITY_EXIT_RESPONSE;
		runtime.smoothedSwimActivity += (activityRaw - runtime.smoothedSwimActivity) * response;
		if (runtime.smoothedSwimActivity > 0.001F) {
			runtime.swimMotionTime += SWIM_BACK_OSC_TIME_BASE
					+ runtime.smoothedSwimActivity * SWIM_BACK_OSC_TIME_ACTIVITY;
		}
	}
}
