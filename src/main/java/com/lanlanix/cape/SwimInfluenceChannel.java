package com.lanlanix.cape;

/**
 * Only smooths swim activity and advances swim motion time; writes nothing to the field.
 */
public final class SwimInfluenceChannel implements CapeInfluenceChannel {
	@Override
	public void apply(CapeTargetField field, CapeMotionSample sample, DynamicCapeLayer.RuntimeState runtime) {
		float activityRaw = DynamicCapeTuning.computeSwimActivity(sample);
		// Rises more slowly (0.08) than it falls (0.12), so entering a swim eases in and leaving
		// it releases sooner.
		float response = activityRaw > runtime.smoothedSwimActivity
				? 0.08F
				: 0.12F;
		runtime.smoothedSwimActivity += (activityRaw - runtime.smoothedSwimActivity) * response;
		// Swim motion time only advances while swim activity is noticeable, by 0.16 to 0.44 per
		// call.
		if (runtime.smoothedSwimActivity > 0.001F) {
			runtime.swimMotionTime += 0.16F
					+ runtime.smoothedSwimActivity * 0.28F;
		}
	}
}
