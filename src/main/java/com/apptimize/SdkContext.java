package com.apptimize;

/**
 * The context a drawable source was made in; the converters build their sources without one.
 */
class SdkContext {
}
