package com.evdero.common.enums;

import lombok.Getter;

/**
 * How long a shared result stays reachable. The i18n suffix names the label under
 * "Share.duration.".
 */
@Getter
public enum ShareDuration {
    ONCE("once"),
    ONE_HOUR("one-hour"),
    ONE_DAY("one-day"),
    ONE_WEEK("one-week");

    private final String i18n;

    ShareDuration(String i18n) {
        this.i18n = i18n;
    }
}
