package com.apptimize;

/**
 * A fragment as a key of the tracker's maps: equal when it is the same fragment.
 */
class FragmentRef {
    private final Object fragment;

    FragmentRef(Object fragment) {
        this.fragment = fragment;
    }

    Object getFragment() {
        return fragment;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FragmentRef && ((FragmentRef) other).fragment == fragment;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(fragment);
    }
}
