/*
 * Raw HashSet that starts holding one entry: ExcludedClass's binary name.
 */
package com.apptimize;

import java.util.HashSet;

final class ExcludedClassSet extends HashSet {
    ExcludedClassSet() {
        super();

        add(ExcludedClass.class.getName());
    }
}
