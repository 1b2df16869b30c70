/*
 * Builds the per-frame cape target field. It clears the runtime's reused field, lets five
 * influence channels write into it in a fixed order (swim, forward, lateral, ladder, then common
 * sway) and smooths the result. The returned object is runtime.field itself, so the next build
 * overwrites it.
 */
package com.lanlanix.cape;

public final class CapeTargetBuilder {
    private final CapeInfluenceChannel forwardChannel = new ForwardInfluenceChannel();
    private final CapeInfluenceChannel lateralChannel = new LateralInfluenceChannel();
    private final CapeInfluenceChannel ladderChannel = new LadderInfluenceChannel();
    private final CapeInfluenceChannel swimChannel = new SwimInfluenceChannel();
    private final CapeInfluenceChannel commonSwayChannel = new CommonSwayInfluenceChannel();
    private final CapeFieldSmoother smoother = new CapeFieldSmoother();

    public CapeTargetField build(CapeMotionSample sample, DynamicCapeLayer.RuntimeState runtime) {
        CapeTargetField field = runtime.field;
        // Clearing first is needed because channels write into the field shared through runtime.
        field.clear();

        swimChannel.apply(field, sample, runtime);
        forwardChannel.apply(field, sample, runtime);
        lateralChannel.apply(field, sample, runtime);
        ladderChannel.apply(field, sample, runtime);
        commonSwayChannel.apply(field, sample, runtime);

        smoother.smooth(field, runtime);
        return field;
    }
}
