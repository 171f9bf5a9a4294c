/*
 * An abstract subclass of FeatureFlags that adds no members.
 */
package com.apptimize;

abstract class BaseTask extends FeatureFlags {
}
