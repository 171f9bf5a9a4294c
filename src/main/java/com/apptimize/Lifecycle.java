/*
 * Contract for tracked items that expose their JSON, scopes and view state, and that gather
 * pending or removed items into a set the caller supplies.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface Lifecycle {
    public JSONObject getJson();
    public List<JsonMap> collectScopes();
    public void clearRemoved(boolean release, Set<Lifecycle> accumulator);
    public ViewState getState();
    public void collectInto(Set<Lifecycle> pending);
}
