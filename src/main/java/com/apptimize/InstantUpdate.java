package com.apptimize;

import java.util.Date;
import java.util.List;

/**
 * A winner or instant update of the metadata, active while one of its events is.
 */
interface InstantUpdate {
    List<StylesEvent> getEvents();

    Boolean isWinner();

    Boolean isInstantUpdate();

    Long getWinnerId();

    Long getInstantUpdateId();

    String getName();

    Date getStartTime();

    Date getEndTime();
}
