/*
 * One contribution to the cape target field, written into out from a motion sample and the runtime
 * state.
 */
package com.lanlanix.cape;

public interface CapeInfluenceChannel {
    void apply(CapeTargetField out, CapeMotionSample sample, DynamicCapeLayer.RuntimeState runtimeState);
}
