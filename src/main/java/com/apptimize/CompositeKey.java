/*
 * Identifies an entry by a name, two types and an optional index, so it can serve as a hash map
 * key.
 */
package com.apptimize;

class CompositeKey {
    private final String name;
    private final Class<?> firstType;
    private final Class<?> secondType;
    private final Integer index;

    public CompositeKey(String name, Class<?> firstType, Class<?> secondType, Integer index) {
        this.name = name;
        this.firstType = firstType;
        this.secondType = secondType;
        this.index = index;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        CompositeKey that = (CompositeKey) other;
        // Keys are equal only when all four fields match, with a null field matching only null.
        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }
        if (firstType != null ? !firstType.equals(that.firstType) : that.firstType != null) {
            return false;
        }
        if (index != null ? !index.equals(that.index) : that.index != null) {
            return false;
        }
        return secondType != null ? secondType.equals(that.secondType) : that.secondType == null;
    }

    @Override
    public int hashCode() {
        // A null field adds 0, and each later step multiplies the running hash by 31, 37 and then
        // 41. A key named "a" with the other fields null therefore hashes to 97·31·37·41 =
        // 4561619.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (firstType != null ? firstType.hashCode() : 0);
        result = 37 * result + (secondType != null ? secondType.hashCode() : 0);
        result = 41 * result + (index != null ? index.hashCode() : 0);
        return result;
    }
}
