package com.apptimize;

import java.util.Date;

/**
 * What the app is told about a winner or an instant update that applies to the user.
 */
public class ApptimizeInstantUpdateOrWinnerInfo {
    ApptimizeInstantUpdateOrWinnerInfo(ResultType type, Long winnerId, String winnerName, Long instantUpdateId,
                                       String instantUpdateName, Date startDate, Date endDate,
                                       String customerUserId, String apiKey) {
    }
}
