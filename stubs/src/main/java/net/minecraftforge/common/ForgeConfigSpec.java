/*
 * Keeps a flat list of typed values whose get() reads the config last bound by acceptConfig;
 * correct() fills missing or unacceptable entries with defaults.
 */
package net.minecraftforge.common;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;

/**
 * Stand-in for Forge's ForgeConfigSpec, written for this mod: a list of typed values with
 * defaults, comments and dotted paths, bound to one loaded night-config config at a time.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    /** Comments of sections and values, by path, in the order the builder met them. */
    private final Map<List<String>, String> comments;
    private volatile CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
    }

    /** Binds the values to this config: get() reads from it from now on. */
    public void acceptConfig(CommentedConfig data) {
        this.config = data;
    }

    /**
     * Sets every missing, wrong-type or out-of-range value to its default; when anything changed,
     * also writes the builder's comments. Returns whether anything changed.
     */
    public boolean correct(CommentedConfig data) {
        // Forge's correct returns the number of corrections and also removes keys the spec does
        // not define; this one returns only a flag and leaves unknown keys in place.
        boolean changed = false;
        for (ConfigValue<?> value : values) {
            if (!value.accepts(data.get(value.path))) {
                data.set(value.path, value.defaultValue);
                changed = true;
            }
        }
        if (changed) {
            comments.forEach(data::setComment);
        }
        return changed;
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final Deque<Integer> pushSizes = new ArrayDeque<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private String pendingComment;

        /** The comment of the next section pushed or value defined. */
        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            List<String> parts = split(path);
            currentPath.addAll(parts);
            pushSizes.push(parts.size());
            takeComment(List.copyOf(currentPath));
            return this;
        }

        public Builder pop() {
            // This undoes the whole last push, so after push("a.b") one pop clears both a and b,
            // whereas Forge's pop() removes a single path element.
            int size = pushSizes.pop();
            for (int i = 0; i < size; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values), new LinkedHashMap<>(comments));
            for (ConfigValue<?> value : values) {
                value.spec = spec;
            }
            return spec;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            takeComment(value.getPath());
            return value;
        }

        private void takeComment(List<String> path) {
            if (pendingComment != null) {
                comments.put(path, pendingComment);
                pendingComment = null;
            }
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        /** The value in the loaded config, or the default when it is absent or not acceptable. */
        @Override
        public T get() {
            CommentedConfig data = spec == null ? null : spec.config;
            if (data == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded");
            }
            Object raw = data.get(path);
            // The type and range are checked again on each read here, while Forge returns the
            // stored entry, or the default when it is absent, without that check.
            return accepts(raw) ? convert(raw) : defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        /** Whether a value read from the file is of this value's type and range. */
        abstract boolean accepts(Object raw);

        abstract T convert(Object raw);
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accepts(Object raw) {
            if (!(raw instanceof Integer) && !(raw instanceof Long)) {
                return false;
            }
            long value = ((Number) raw).longValue();
            return value >= min && value <= max;
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accepts(Object raw) {
            if (!(raw instanceof Number)) {
                return false;
            }
            double value = ((Number) raw).doubleValue();
            return value >= min && value <= max;
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
