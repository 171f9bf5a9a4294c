package com.apptimize;

/**
 * One part of the view conditions in force, as {@link Condition#flatten} lists them.
 */
interface ConditionItem {
}
