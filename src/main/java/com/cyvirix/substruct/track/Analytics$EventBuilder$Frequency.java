package com.cyvirix.substruct.track;

/**
 * NORMAL reports on every call. HOURLY and DAILY are throttled per event name using a stored
 * timestamp.
 */
enum Analytics$EventBuilder$Frequency {
    NORMAL,
    HOURLY,
    DAILY
}
