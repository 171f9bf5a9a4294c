package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the SDK parameters that the metadata sets, and gives the engine and targeting their current source.
 */
class SourceProvider implements Mapper, ParametersSink {
    private volatile Source source = new Source(Collections.<String, Object>emptyMap());

    @Override
    public void apply(Map<String, Object> parameters) {
        source = new Source(parameters);
    }

    @Override
    public void accept(Map<String, Object> parameters) {
        apply(parameters);
    }

    Source getSource() {
        return source;
    }

    /**
     * One set of SDK parameters. Which of them give the enabled event types, the analytics providers and the
     * url templates is not known to this build: those stay unknown (null) or empty.
     */
    static final class Source implements ServerSettings {
        private final Map<String, Object> parameters;

        Source(Map<String, Object> parameters) {
            this.parameters = parameters;
        }

        Set<EventSource> getEnabledEventTypes() {
            return null;
        }

        List<String> getAnalyticsProviders() {
            return Collections.emptyList();
        }

        @Override
        public Map getUrlTemplates() {
            return Collections.emptyMap();
        }
    }
}
