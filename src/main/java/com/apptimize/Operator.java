package com.apptimize;

/**
 * The operator of a targeting condition; {@link #fromString} gives {@link #UNKNOWN} for any name
 * it doesn't know.
 */
public enum Operator {
    EQUALS, NOT_EQUALS, MATCHES, NOT_MATCHES, GREATER_THAN, GREATER_OR_EQUAL, LESS_THAN, LESS_OR_EQUAL, IS_TRUE,
    IN, NOT_IN, INTERSECTS,
    AND, OR, NOT, IS_NULL, IS_NOT_NULL,
    NOT_EXISTS, EXISTS, HAS_KEY, LACKS_KEY, VALID_OPERATOR, INVALID_OPERATOR,
    UNKNOWN;

    public static Operator fromString(String name) {
        for (Operator operator : values()) {
            if (operator != UNKNOWN && operator.toString().equals(name)) {
                return operator;
            }
        }
        return UNKNOWN;
    }
}
