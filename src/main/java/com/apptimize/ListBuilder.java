/*
 * Generic builder for list records that keeps a set of ids and a list of time spans and hands
 * itself to ListRecord on build.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ListBuilder<T extends ListBuilder<T>> extends EntryBuilder<T, ListRecord> {
    private Set<Long> ids;
    private List<TimeSpan> items;

    public ListBuilder(EntryKind kind) {
        super(kind);
    }

    /**
     * Stores the given set as is, without copying it.
     */
    public T setIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    public T setItems(List<TimeSpan> items) {
        this.items = items;
        return self();
    }

    /**
     * Ignores the map and only returns this builder, keeping the chain going.
     */
    public T acceptExtras(Map<String, Object> extras) {
        return self();
    }

    @Override
    public ListRecord build() {
        return new ListRecord(this);
    }
}
