/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.client.model.geom.builders.CubeListBuilder;

/** A baked model part: its offset, its rotation and its named children. */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    private final List<CubeListBuilder.Cube> cubes;
    private final Map<String, ModelPart> children;

    /**
     * Rotations start at zero; this stub's pose carries no rotation.
     */
    public ModelPart(List<CubeListBuilder.Cube> cubes, Map<String, ModelPart> children, PartPose pose) {
        this.cubes = cubes;
        this.children = children;
        this.x = pose.x();
        this.y = pose.y();
        this.z = pose.z();
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public List<CubeListBuilder.Cube> cubes() {
        return cubes;
    }
}
