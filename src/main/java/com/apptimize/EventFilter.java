/*
 * Declares a filter with one accept overload per event type, each saying whether that event
 * passes.
 */
package com.apptimize;

public interface EventFilter {
    boolean accept(MetaDataV4 event);

    boolean accept(ExperimentGroup event);

    boolean accept(Target event);

    boolean accept(Allocation event);

    boolean accept(Variant event);

    boolean accept(StylesEvent event);

    boolean accept(Action event);

    boolean accept(Segment event);
}
