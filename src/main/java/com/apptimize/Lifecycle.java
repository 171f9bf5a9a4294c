package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface Lifecycle {
    public JSONObject getJson();
    public List<JsonMap> collectStates();
    public void clearRemoved(boolean addChanged, Set<Lifecycle> stopped);
    public ViewState getState();
    public void collectInto(Set<Lifecycle> pending);
}
