package com.apptimize;

import java.util.Date;

/**
 * What the app is told about a winner or an instant update that applies to the user.
 */
public class ApptimizeInstantUpdateOrWinnerInfo {
    private final ResultType type;
    private final Long winnerId;
    private final String winnerName;
    private final Long instantUpdateId;
    private final String instantUpdateName;
    private final Date startDate;
    private final Date endDate;
    private final String customerUserId;
    private final String apiKey;

    ApptimizeInstantUpdateOrWinnerInfo(ResultType type, Long winnerId, String winnerName, Long instantUpdateId,
                                       String instantUpdateName, Date startDate, Date endDate,
                                       String customerUserId, String apiKey) {
        this.type = type;
        this.winnerId = winnerId;
        this.winnerName = winnerName;
        this.instantUpdateId = instantUpdateId;
        this.instantUpdateName = instantUpdateName;
        this.startDate = startDate;
        this.endDate = endDate;
        this.customerUserId = customerUserId;
        this.apiKey = apiKey;
    }
}
