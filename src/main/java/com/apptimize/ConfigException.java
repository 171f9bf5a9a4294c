/*
 * Checked exception whose only state is the message string handed to Exception.
 */
package com.apptimize;

public class ConfigException extends Exception {

    private static final long serialVersionUID = -2067110583615592536L;

    public ConfigException(String userLogString) {
        super(userLogString);
    }

}
