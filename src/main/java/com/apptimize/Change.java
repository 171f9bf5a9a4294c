/*
 * Holds one winner or instant update taken from metadata JSON and writes it back under the same
 * keys. The winner flag decides the role: isWinner and isInstantUpdate always return opposite
 * values. The same id answers both getWinnerId and getInstantUpdateId. Exclusion and inclusion
 * rules and the events go to the Segment parent, and the events are also kept here for getEvents
 * and toJson.
 */
package com.apptimize;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * A winner or an instant update of the metadata: values that apply to the users its rules admit.
 * Its JSON keys are hidden ("").
 */
public class Change extends Segment implements InstantUpdate {
    private final long id;
    private final String name;
    private final boolean winner;
    private final Long startTime;
    private final Long endTime;
    private final List<StylesEvent> events;

    Change(ExclusionRuleList exclude, RuleList include, long id, String name, boolean winner,
           Long startTime, Long endTime, List<StylesEvent> events) {
        // The same events list goes to the parent and to this class, so both refer to one list.
        super(exclude, include, events);
        this.id = id;
        this.name = name;
        this.winner = winner;
        this.startTime = startTime;
        this.endTime = endTime;
        this.events = events;
    }

    static Change fromJson(JSONObject json, Environment environment) {
        // optBoolean gives false when the flag is absent, so such an entry becomes an instant
        // update. A start or end time whose key is missing stays null instead of failing.
        return new Change(ExclusionRuleList.parseList(json, environment), RuleList.parseList(json, environment),
                json.getLong(""), json.getString(""), json.optBoolean(""),
                json.has("") ? json.getLong("") : null, json.has("") ? json.getLong("") : null,
                StylesEventParser.parseList(json.optJSONArray(""), environment));
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        exclude.writeTo(json);
        include.writeTo(json);
        json.put("", id);
        json.put("", name);
        json.put("", winner);
        // putOpt skips null values, so a missing start or end time is still missing after a round
        // trip through fromJson.
        json.putOpt("", startTime);
        json.putOpt("", endTime);
        json.put("", StylesEventParser.toJsonArray(events));
        return json;
    }

    @Override
    public List<StylesEvent> getEvents() {
        return events;
    }

    @Override
    public Boolean isWinner() {
        return winner;
    }

    @Override
    public Boolean isInstantUpdate() {
        return !winner;
    }

    @Override
    public Long getWinnerId() {
        return id;
    }

    @Override
    public Long getInstantUpdateId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Date getStartTime() {
        // Builds a new Date from the stored milliseconds on each call, so changing the returned
        // Date does not change this Change.
        return startTime == null ? null : new Date(startTime);
    }

    @Override
    public Date getEndTime() {
        return endTime == null ? null : new Date(endTime);
    }
}
