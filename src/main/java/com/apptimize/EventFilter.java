package com.apptimize;

public interface EventFilter {
    boolean accept(ExperimentVariant event);

    boolean accept(TestEvent event);

    boolean accept(GoalEvent event);

    boolean accept(Event event);

    boolean accept(Variant event);

    boolean accept(StylesEvent event);

    boolean accept(Action event);

    boolean accept(SessionEvent event);
}
