package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface Lifecycle {
    public JSONObject toJson();
    public List<JsonMap> getEntries();
    public void update(boolean addChanged, Set<Lifecycle> stopped);
    public LifecycleState getSnapshot();
    public void resolve(Set<Lifecycle> pending);
}
