package com.apptimize;

import java.util.Map;

/**
 * The server settings a {@link SettingsSnapshot} carries: the url templates of the named values.
 */
public interface ServerSettings {
    Map getUrlTemplates();
}
