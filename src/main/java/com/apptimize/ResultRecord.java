package com.apptimize;

/**
 * The entry a {@link ResultBuilder} or a {@link RuleBuilder} builds.
 */
class ResultRecord extends Flags {
    ResultRecord(ResultBuilder<?> builder) {
        super(builder);
    }

    ResultRecord(RuleBuilder<?> builder) {
        super(builder);
    }
}
