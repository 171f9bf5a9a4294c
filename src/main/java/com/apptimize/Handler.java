package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * A stage of a {@link PipelineBuilder}: while the tree is walked it keeps a value for the
 * innermost node of its type, computed by {@link #apply}, and gives the outer value back
 * when that node's subtree is left.
 */
abstract class Handler<T, R> {
    static int check;

    private final Class<T> type;
    private final R defaultValue;
    private R current;
    private final List<R> outer = new ArrayList<R>();

    Handler(Class<T> type, R defaultValue) {
        this.type = type;
        this.defaultValue = defaultValue;
        this.current = defaultValue;
    }

    protected abstract R apply(T value);

    R getDefaultValue() {
        return defaultValue;
    }

    R get() {
        return current;
    }

    void handle(TreeNode node) {
        if (type.isInstance(node)) {
            R value = apply(type.cast(node));
            outer.add(current);
            current = value;
        }
    }

    void leave(TreeNode node) {
        if (type.isInstance(node) && !outer.isEmpty()) {
            current = outer.remove(outer.size() - 1);
        }
    }
}
