/* Replacement for the Curios API (not the real class): a small working curio inventory, only what the cape mod calls and the host needs. */
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** The attribute modifiers that a curio gives while worn, each for one slot type. */
public record CurioAttributeModifiers(List<Entry> modifiers) {
    public static final CurioAttributeModifiers EMPTY = new CurioAttributeModifiers(List.of());

    public static Builder builder() {
        return new Builder();
    }

    public record Entry(Attribute attribute, AttributeModifier modifier, String slot) {
    }

    public static final class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder addModifier(Attribute attribute, AttributeModifier modifier, String slot) {
            entries.add(new Entry(attribute, modifier, slot));
            return this;
        }

        public CurioAttributeModifiers build() {
            return new CurioAttributeModifiers(List.copyOf(entries));
        }
    }
}
