package com.apptimize;

/**
 * What an {@link ApptimizeInstantUpdateOrWinnerInfo} describes.
 */
public enum ResultType {
    WINNER, INSTANT
}
