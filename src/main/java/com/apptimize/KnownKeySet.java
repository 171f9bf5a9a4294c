package com.apptimize;

import java.util.HashSet;

/**
 * The property keys whose values are drawables. Their names are hidden, so the set starts empty.
 */
class KnownKeySet extends HashSet<String> {
    KnownKeySet() {
    }
}
