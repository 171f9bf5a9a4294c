package com.apptimize;

/**
 * Owner of the hand-over of values given before setup ({@link PendingFlushTask}).
 */
final class FlushScheduler {
}
