package net.minecraftforge.client.model.data;

import java.util.*;

/** Stand-in for Forge's immutable per-position model data. */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());
    private final Map<ModelProperty<?>, Object> values;
    private ModelData(Map<ModelProperty<?>, Object> values) { this.values = values; }
    public Builder derive() { return new Builder(new HashMap<>(values)); }
    @SuppressWarnings("unchecked") public <T> T get(ModelProperty<T> property) { return (T) values.get(property); }
    public static final class Builder {
        private final Map<ModelProperty<?>, Object> values;
        private Builder(Map<ModelProperty<?>, Object> values) { this.values = values; }
        /**
         * Unlike Forge, the value is not tested against the property first.
         */
        public <T> Builder with(ModelProperty<T> property, T value) { values.put(property, value); return this; }
        public ModelData build() { return new ModelData(Map.copyOf(values)); }
    }
}
