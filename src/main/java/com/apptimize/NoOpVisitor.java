package com.apptimize;

public class NoOpVisitor implements EventFilter {
    @Override
    public boolean accept(Action v) {
        return false;
    }

    @Override
    public boolean accept(Event event) {
        return false;
    }

    @Override
    public boolean accept(ExperimentVariant efe) {
        return false;
    }

    @Override
    public boolean accept(StylesEvent MI) {
        return false;
    }

    @Override
    public boolean accept(Variant MI) {
        return false;
    }

    @Override
    public boolean accept(ExperimentGroup n) {
        return false;
    }

    @Override
    public boolean accept(Target n) {
        return false;
    }

    @Override
    public boolean accept(Segment n) {
        return false;
    }
}
