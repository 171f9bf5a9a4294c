/*
 * A SettingsSnapshot that adds no state or behaviour: the constructor hands every argument, level
 * included, unchanged to the superclass.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

/**
 * The {@link SettingsSnapshot} the engine builds for a request.
 */
public class RequestContext extends SettingsSnapshot {

    public RequestContext(ValueLookup session, Map<String, Object> attributes, Map<String, Object> properties,
                          Map<String, Boolean> flags, Map<String, Set<String>> groups,
                          ServerSettings serverSettings, int level) {
        super(session, attributes, properties, flags, groups, serverSettings, level);
    }
}
