/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public final class CubeListBuilder {
    private final List<Cube> cubes = new ArrayList<>();
    private int u;
    private int v;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        cubes.add(new Cube(u, v, x, y, z, width, height, depth));
        return this;
    }

    public List<Cube> getCubes() {
        return List.copyOf(cubes);
    }

    /** A box with its texture offset. */
    public record Cube(int u, int v, float x, float y, float z, float width, float height, float depth) {
    }
}
