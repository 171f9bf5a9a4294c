/*
 * Orders selectors by the Integer each maps to in the given map, smallest first; a selector
 * missing from the map throws NullPointerException.
 */
package com.apptimize;

import java.util.Comparator;
import java.util.Map;

class MatchSpecificityComparator implements Comparator<ViewSelector> {
    final Map map;
    final SelectorMatcher owner;
    MatchSpecificityComparator(SelectorMatcher owner, Map map) {
        this.owner = owner;
        this.map = map;
    }
    @Override
    public int compare(ViewSelector lhs, ViewSelector rhs) {
        return ((Integer)map.get(lhs)).compareTo((Integer)map.get(rhs));
    }
}
