package com.apptimize;

import org.json.JSONObject;

/**
 * A remote set of tags, by the name of its url template: the user's set is the one fetched for
 * the url the template gives with the user's properties.
 */
class NamedSource extends ValueSource {
    NamedSource(String name) {
        super(name);
    }

    @Override
    Object lookup(SettingsSnapshot settings) {
        Object template = settings.getServerSettings().getUrlTemplates().get(name);
        if (template == null) {
            return null;
        }
        String url = TargetingCondition.buildUrl((String) template, settings.getProperties(), settings.getLevel());
        return url == null ? null : settings.getGroups().get(url);
    }

    @Override
    void toJson(JSONObject json) {
        json.put(TargetingCondition.sourceKey(TargetingCondition.NAMED), name);
    }
}
