/*
 * Contract for reporting an elapsed time and for emitting named tracking events together with a
 * source and an argument map.
 */
package com.apptimize;

import java.util.Map;

public interface EventSender {
	public void sendElapsed(long time);
	
    public void sendTrackEvent(String eventName, EventSource eventSource, Map<String, Object> arguments);
}
