package com.apptimize;

/**
 * Converts the JSON form of a drawable through a resolver of drawables by URI.
 */
class DrawableConverter extends DrawableJsonConverter {
    private DrawableConverter(DrawableResolver resolver) {
        super(resolver);
    }

    static DrawableConverter forResolver(DrawableResolver resolver) {
        return new DrawableConverter(resolver);
    }

    Converter forType(Object valueType) {
        return null;
    }
}
