package com.bbpos.command;

/**
 * Contains possible power statuses.
 * 
 * |Value|Meaning|
 * |-|-|
 * |SUCCESS|Success.|
 * |NOT_YET_POWER_ON|Not yet powered on.|
 * |NO_RESPONSE|No response.|
 */
public enum PowerStatus {
    /**
     * Reported together with a text and a code through onPowerStatus.
     */
    SUCCESS, NOT_YET_POWER_ON, NO_RESPONSE,
}
